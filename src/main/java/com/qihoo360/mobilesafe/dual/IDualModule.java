package com.qihoo360.mobilesafe.dual;

import android.content.Context;

import com.qihoo360.mobilesafe.dual.base.BaseDualEnv;
import com.qihoo360.mobilesafe.dual.base.BaseDualPhone;
import com.qihoo360.mobilesafe.dual.base.BaseDualTelephony;
import com.qihoo360.mobilesafe.dual.base.DualPhoneStateListener;

import java.util.ArrayList;

/**
 * This is the contract for the class DualMainEntry loads by name through DualDexLoader.
 * Implementations need a public no-argument constructor, since that is how the instance is
 * created.
 */
public interface IDualModule {
    /*
     * init DualModule with schemeId
     */
    public void init(Context c, String schemeId);
    

    /*
     * init DualModule with no schemeId
     */
    public void init(Context context);
    
    /*
     * init DualModule with no schemeId,cacheEnable yes
     */
    public void initForCache(Context context);
    
    /*
     * get Context in implementation
     */
    public Context getAppContext();
    
    /*
     * return DualTelephony
     */
    public BaseDualTelephony getDualTelephony();
    
    /*
     * return DualEnv
     */
    public BaseDualEnv getDualEnv();
    
    /*
     * return DualPhone
     */
    public BaseDualPhone getDualPhone(Context c, int id);
    
    /*
     * return schemeId of DualModule
     */
    public String getDualSchemeId();

    public int getNowNetWorkCard(Context c);

    /**
     * forceUpdateDualModuleSource reads this to move listeners onto a replacement module. Null
     * means there is nothing to move.
     */
    public ArrayList<DualPhoneStateListener> getAllDualPhoneStateListeners();

    /**
     * This is called once, under the lock, just before the instance is replaced.
     */
    public void destoryMySelf();

    public boolean forceUpdateDualModuleConfig(Context context);
    
    public void notifyDualModuleUpdated(Context c);
    
    public String getArriveAtLog();

    public int getDualVersion();

    public void reset();

}
