/*
 * Keeps one process-wide IDualModule, loaded by class name through DualDexLoader, and forwards
 * every dual-SIM query to it from static methods. A caller first runs one of the init variants, or
 * at least setAppContext, so that the context needed for loading is known. Each forwarding method
 * first passes through blockThreadIfUpdatingDualModule. That step creates and initialises the
 * module on first use, and it makes the caller wait while forceUpdateDualModuleSource swaps in a
 * freshly loaded module. The swap moves registered phone-state listeners from the old module to
 * the new one.
 */
package com.qihoo360.mobilesafe.dual;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo360.mobilesafe.dual.base.BaseDualEnv;
import com.qihoo360.mobilesafe.dual.base.BaseDualPhone;
import com.qihoo360.mobilesafe.dual.base.BaseDualTelephony;
import com.qihoo360.mobilesafe.dual.base.DualPhoneStateListener;
import com.qihoo360.mobilesafe.dual.byIntent.DualModuleByIntentImp;
import com.qihoo360.mobilesafe.dual.loader.DualDexLoader;

import java.util.ArrayList;

/**
 * provide singleton to support dual platform
 * all user should set App's context when user create this Object.
 */
public class DualMainEntry {

    public final static boolean DEBUG = true;
    private final static String TAG = "DualMainEntry";
    /**
     * Null until ensureDualModuleCreateObject builds it, then replaced by
     * forceUpdateDualModuleSource or initFromIntent.
     */
    private static IDualModule sInstance = null;
    private static IHostAppUtils sAppUtil = null;
    /**
     * Written by setAppContext, ensureDualModuleCreateObject and forceUpdateDualModuleSource, and
     * read by the lazy init path.
     */
    private static Context sContext = null;
    /**
     * The loaded class must implement IDualModule and have a public no-argument constructor,
     * because it is built by reflection.
     */
    private static final String DUAL_MODULE_ENTRY = "com.qihoo360.mobilesafe.telephonyfactory.DualModuleImpl";
    public static final String ACTION_DUAL_MODULE_UPDATE = "com.qihoo.action.DUAL_MODULE_UPDATE";
    /**
     * True only while forceUpdateDualModuleSource runs; its finally block clears it on success,
     * failure and early return.
     */
    private static boolean sUpdatingDualModule = false;

    public static void setAppContext(Context mContext) {
        sContext = mContext;
    }

    public static BaseDualTelephony getDualTelephony() {
        blockThreadIfUpdatingDualModule();
        return sInstance.getDualTelephony();
    }

    public static BaseDualEnv getDualEnv() {
        blockThreadIfUpdatingDualModule();
        return sInstance.getDualEnv();
    }
    
    public static String getDualSchemeId() {
        blockThreadIfUpdatingDualModule();
    	return sInstance.getDualSchemeId();
    }

    public static void reset() {
        blockThreadIfUpdatingDualModule();
        sInstance.reset();
    }

    /*
     * should call it first to init
     * @param schemeId the dual scheme id
     */
	public static void init(Context core, String schemeId, IHostAppUtils hostAppUtil) {
		// When loading fails, neither the host utilities nor the module's init are touched.
		if (ensureDualModuleCreateObject(core)) {
			sAppUtil = hostAppUtil;
			sInstance.init(core, schemeId);
		}
	}

    /*
     * should call it first to init
     */
	public static void init(Context core, IHostAppUtils hostAppUtil) {
		if (ensureDualModuleCreateObject(core)) {
			sAppUtil = hostAppUtil;
			sInstance.init(core);
		}
	}
	
	public static void initFromIntent(Context ctx, Intent intent) {
		if (ensureDualModuleCreateObject(ctx)) {
			// Even after a module is loaded, it is overwritten by one built from the Intent, and
			// sAppUtil is left as it was.
			sInstance = new DualModuleByIntentImp(intent);
		}
	}
	
	public static void putToIntent(Context ctx, Intent intent) {
		DualModuleByIntentImp.putToIntent(ctx, intent);
	}
	
	public static void initForCache(Context core, IHostAppUtils hostAppUtil) {
		if (ensureDualModuleCreateObject(core)) {
			sAppUtil = hostAppUtil;
			sInstance.initForCache(core);
		}
	}

    public static Context getAppContext() {
        return sContext;
    }

    public static BaseDualPhone getPhoneCard(Context c, int cardid) {
        blockThreadIfUpdatingDualModule();
        return sInstance.getDualPhone(c, cardid);
    }

    public static IHostAppUtils getHostAppUtils() {
        return sAppUtil;
    }

    public static int getCurrentNetwork(Context c) {
        blockThreadIfUpdatingDualModule();
        return sInstance.getNowNetWorkCard(c);
    }

    public static boolean forceUpdateDualModuleConfig(Context context) {
        blockThreadIfUpdatingDualModule();
        return sInstance.forceUpdateDualModuleConfig(context);
    }

    public static void notifyDualModuleUpdated(Context context) {
        blockThreadIfUpdatingDualModule();
        sInstance.notifyDualModuleUpdated(context);
    }

    public static String getArriveAtLog() {
        blockThreadIfUpdatingDualModule();
        return sInstance.getArriveAtLog();
    }

    public static int getDualVersion() {
        blockThreadIfUpdatingDualModule();
        return sInstance.getDualVersion();
    }

    /**
     * when update, this will block threads
     */
    private static void blockThreadIfUpdatingDualModule() {
        // If no init ran yet, the module is built from sContext and set up with the plain
        // init(Context), so a context must already be set.
        if (sInstance == null)  {
            ensureDualModuleCreateObject(sContext);
            sInstance.init(sContext);
        }
        
        // The block is empty on purpose: entering it waits until the updater releases the monitor
        // on this instance. Checking the flag first keeps ordinary calls from contending for the
        // lock.
        if (sUpdatingDualModule) {
            synchronized (sInstance) {
            }
        }
    }

    /*
     * make sure DualModule work
     */
    private static boolean ensureDualModuleCreateObject(Context c) {
        // Loading happens once; later calls return true without changing sContext.
        if (sInstance == null) {
            try {
                sContext = c;
                
                DualDexLoader dualDexManager = new DualDexLoader(c);
                Log.i(TAG, "init dualDexManager b:" + System.currentTimeMillis());
                
                Class<?> cls = dualDexManager.loadClass(DUAL_MODULE_ENTRY);
                Log.i(TAG, "load class c:" + System.currentTimeMillis());
                
                if (cls != null) {
                    // If the class does not implement IDualModule, the cast throws and the catch
                    // below turns that into false.
                    sInstance = (IDualModule)(cls.getConstructor().newInstance());
                    Log.i(TAG, "new instance d:" + System.currentTimeMillis());
                }
            } catch (Throwable e) {
                // Any Throwable, including class-loading errors, is reported only as false, with
                // nothing logged.
                return false;
            }
        }
        return true;
    }

    /*
     * force the dual module to be reloaded and replace the current instance;
     * registered listeners are moved over to the new instance.
     */
    public static boolean forceUpdateDualModuleSource(Context context) {
    	boolean ret = false;
        try {
            // Set before loading, so calls arriving from now on reach the synchronized wait in
            // blockThreadIfUpdatingDualModule.
            sUpdatingDualModule = true;
            sContext = context;
            
            Log.i(TAG, "start time a:" + System.currentTimeMillis());
            DualDexLoader manager = new DualDexLoader(context);
            
            Class<?> cls = manager.loadClass(DUAL_MODULE_ENTRY);
            if (cls == null) {
                // The finally block still clears the updating flag on this early return.
                return false;
            }

            // The new module is built and initialised outside the lock, so callers can keep using
            // the old one meanwhile.
            IDualModule tempModule = (IDualModule)(cls.getConstructor().newInstance());
            tempModule.init(context);
            
            // Listeners are read from the old module before it is destroyed, because they are
            // re-registered on the new one.
            ArrayList<DualPhoneStateListener> listener = sInstance.getAllDualPhoneStateListeners();

            Log.i(TAG, "listeners:" + listener);
            // Callers waiting on the old instance's monitor resume after this block, and by then
            // sInstance refers to the new module.
            synchronized (sInstance) {
                // stop listener first
                if (listener != null) {
                    for (int i = 0; i < listener.size(); ++ i) {
                        // An event mask of 0 (LISTEN_NONE) unregisters each listener from the old
                        // telephony.
                        sInstance.getDualTelephony().listen(listener.get(i), 0);
                    }
                }
                
                // destroy myself 
                sInstance.destoryMySelf();
                
                // replace instance and resume listener
                sInstance = tempModule;
                
                if (listener != null) {
                    for (int i = 0; i < listener.size(); ++ i) {
                        Log.i(TAG, "start listen:" + listener.get(i));
                        // Only call-state events are requested again, whatever mask each listener
                        // had before.
                        sInstance.getDualTelephony().listen(listener.get(i), DualPhoneStateListener.LISTEN_CALL_STATE);
                    }
                }
                sInstance.notifyDualModuleUpdated(sContext);
                Log.i(TAG, "update successfully!");
            }

            ret = true;
        } catch (Throwable r) {
            Log.e(TAG, "update dual source error", r);
            ret = false;
        } finally {
            // make sure this flag is reset when the execution is finished.
            sUpdatingDualModule = false;
        }
        
        return ret;
    }
}
