/*
 * Hosts the main and search fragments inside a DragView, shows a night-mode overlay, checks for
 * updates and makes one short location request. DragView open and down events go to
 * SearchFragment2, and activity results go to an optional listener and then to MainFrgment. A
 * location fix, or a 5-second timeout, stops updates; a fix saves derived coordinates and a city
 * pinyin, and when no city is saved or the saved one is automatic, a background thread resolves
 * names and codes from local databases, saves the City and broadcasts ACTION_ONLOCATION_CHANGE. On
 * destroy, a background thread deletes cached files older than a day.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.qihoo360.news.R;
import com.qihoo360.news.db.CityDBHelper;
import com.qihoo360.news.db.LocalDBHelper;
import com.qihoo360.news.fragment.MainFrgment;
import com.qihoo360.news.fragment.SearchFragment2;
import com.qihoo360.news.model.City;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.CheckChannelTask;
import com.qihoo360.news.task.EventTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.Constants;
import com.qihoo360.news.utils.UpdateChecker;
import com.qihoo360.news.widget.DragView;

import java.io.File;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements 
    DragView.OnDownListener, AMapLocationListener{
    private MainFrgment mainFrgment;
    private SearchFragment2 searchFragment;
    private DragView dragView;
    private View mengceng_night;
    
    private UpdateChecker mUpdateChecker;
    
    private LocationManagerProxy mAMapLocationManager;
    /**
     * True from startLocation until a fix arrives or the timeout runs; the timeout checks it so it
     * does not release the manager a second time.
     */
    private boolean mIsFetchingLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mengceng_night = findViewById(R.id.main_mengceng_night);
        dragView = (DragView) findViewById(R.id.dragview);
        dragView.setOnOpenListener(onOpenListener);
        dragView.setOnDownListener(this);
        
        searchFragment = (SearchFragment2) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        mainFrgment = (MainFrgment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        mUpdateChecker = new UpdateChecker(this, true);
        new CheckChannelTask(getApplicationContext()).exe();
        
        // Location is requested only once per creation, not on every resume.
        startLocation();
    }
    
    private void switchNightMode(){
        boolean isNight = SharePreferenceUtil.isNightmMode(MainActivity.this);
        if(isNight){
            mengceng_night.setVisibility(View.VISIBLE);
        }else{
            mengceng_night.setVisibility(View.GONE);
        }
    }
    
    
    
    @Override
    public void onResume() {
        super.onResume();
        // isRequested keeps the update check to one run even though onResume repeats.
        if(mUpdateChecker != null && !mUpdateChecker.isRequested()){
            mUpdateChecker.startCheck();
        }
        switchNightMode();
    }
    
    @Override
    protected void onDestroy() {
        clearCache();
        super.onDestroy();
    }
    
    /**
     * Walks the tree recursively and deletes only regular files; directories are descended into
     * but never deleted, and a null listFiles result is skipped.
     */
    private void checkFile(File file) {
        if (file == null || !file.exists())
            return;
        if (file.isFile()) {
            long time = file.lastModified();
            long cTime = System.currentTimeMillis();

            // 24 * 3600 * 1000 = 86,400,000 ms fits in an int before it is compared with the long
            // age, so a file modified 25 hours ago is deleted and one modified 23 hours ago is
            // kept.
            if (cTime - time > 24 * 3600 * 1000) {//一天缓存过期
                file.delete();
            }

        } else if (file.isDirectory()) {
            File[] list = file.listFiles();

            if (list != null) {
                for (File f : list) {
                    checkFile(f);
                }
            }
        }
    }

    private DragView.OnOpenListener onOpenListener = new DragView.OnOpenListener() {
        @Override
        public void onOpenStateChange(int MAIN_VIEW_STATE) {
            if(searchFragment != null){
                searchFragment.onDragViewOpenStateChange(MAIN_VIEW_STATE);
            }
        }
    };

    /**
     * Time of the previous back press that reached exit(); it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastExitTime;

    @Override
    public void onBackPressed() {
        // Back first closes an open main view, and only reaches the exit check when the view is
        // already closed.
        if (dragView.isMainViewOpened()) {
            dragView.closeMainView();
        } else {
            exit();
        }
    }
    /**
     * 清缓存
     **/
    private void clearCache(){
        // Deletion runs on its own thread so walking the cache directory does not block onDestroy.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dir = Constants.SD_APP_DIR;
                File file = new File(dir);
                checkFile(file);
            }
        }).start();
    }

    private void exit() {
        long currTime = System.currentTimeMillis();
        long dTime = currTime - lastExitTime;
        lastExitTime = currTime;
        // Each press resets lastExitTime, so presses at t and t+1500 ms finish, while a press at
        // t+2500 ms shows the toast again and starts a new 2-second window.
        if (dTime < 2000) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.exit_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开主视图，方向为2时发送事件
     */
    public void open_HotFragment(int direction){
        if(dragView != null){
            dragView.openMainView(direction);
            // Only direction 2 also reports an EventTask with a fixed identifier and the event
            // name "personal".
            if(direction == 2 ){
                String newsUrl = "92E62C55EA8BE348";
                String event ="personal";
                new EventTask(MainActivity.this, newsUrl, event).exe();
            }
        }
    }
    
    /**
     * 关闭drawerview
     */
    public void closeDragView(){
        if(dragView != null){
            dragView.closeMainView();
        }
    }
    
    @Override
    public void onDown() {
        if(searchFragment != null){
            searchFragment.onDragViewDown();
        }
    }

    /** 子fragment 的 onActivityResult 回调机制*/
    private ActivityResultListener activityResultListener;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener is called first, then MainFrgment is given the same result directly.
        if(activityResultListener != null){
            activityResultListener.onActivityResultCallback(requestCode, resultCode, data);
        }
        if(mainFrgment!=null){
            mainFrgment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Holds one listener at a time; a new call replaces the old one, and null turns the relay off.
     */
    public void setActivityResultListener(ActivityResultListener ac){
        this.activityResultListener = ac;
    }
    
    /** 本界面能够处理一部分需要在onActivityResult里面调用的回调的接口*/
    public interface ActivityResultListener{
        public void onActivityResultCallback(
                int requestCode, int resultCode, Intent data );
    }

    
    //
    // 定位回调
    //
    @Override
    public void onLocationChanged(Location location) {
        
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        
    }

    @Override
    public void onProviderEnabled(String provider) {
        
    }

    @Override
    public void onProviderDisabled(String provider) {
        
    }

    // 定位完成后保存位置，并将城市进行更新
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            // The stored values are derived, not raw degrees: latitude 30 gives (30 + 12) × 0.719
            // ≈ 30.2 and longitude 120 gives (120 + 7) × 0.817 ≈ 103.8, saved as "lat,lon".
            double lat = (location.getLatitude() + 12) * 0.719f;
            double lon = (location.getLongitude() + 7) * 0.817f;
            SharePreferenceUtil.saveLocation(getApplicationContext(), lat + "," + lon);
            
            String loc = BaseUtil.provinceNameToPinyin(location.getProvince(), location.getCity());
            if(!TextUtils.isEmpty(loc)){
                SharePreferenceUtil.saveCityPinyin(getApplicationContext(), loc);
            }
            
            City city = SharePreferenceUtil.getCity(getApplicationContext());
            // The city is replaced automatically only when none is saved or the saved one is
            // marked auto, so a city the user picked by hand is kept.
            if(city == null || city.isAuto()){
                // 此时更新city
                if(city == null){
                    city = new City();
                }
                updateCurrentCityByLocation(location, city);
            }
        }
        
        // The listener is removed after the first callback, so each startLocation uses at most one
        // fix.
        try{
            if (mAMapLocationManager != null) {
                mAMapLocationManager.removeUpdates(MainActivity.this);
                mAMapLocationManager.destory();
                mAMapLocationManager = null;
            }
        }catch(Exception e){
            // 防止未定位完毕就销毁了
            e.printStackTrace();
        }
        // Cleared even when location is null, so the timeout in startLocation does nothing
        // afterward.
        mIsFetchingLocation = false;
    }
    
    /**
     * Asks for network-based ("lbs") updates with GPS off, at 5000 ms or 10 m intervals; a failure
     * here is only logged, and the timeout below is posted either way.
     */
    private void startLocation() {
        mIsFetchingLocation = true;
        try {
            if (mAMapLocationManager == null) {
                mAMapLocationManager = LocationManagerProxy
                        .getInstance(MainActivity.this);
                mAMapLocationManager.setGpsEnable(false);
            }
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 5000, 10, MainActivity.this);

        } catch (Exception e) {
        	e.printStackTrace();
        }

        // Posted on a Handler bound to the current thread: if no fix has arrived within 5000 ms,
        // it releases the manager and clears mIsFetchingLocation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsFetchingLocation) {
                    try {
                        if (mAMapLocationManager != null) {
                            mAMapLocationManager.setGpsEnable(false);
                            mAMapLocationManager.removeUpdates(MainActivity.this);
                            mAMapLocationManager.destory();
                            mAMapLocationManager = null;
                        }

                        mIsFetchingLocation = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 5000);
    }
    
    /**
     * Fills the passed City in place on a new thread: it marks it automatic, normalizes names
     * through BaseUtil, looks up pinyin in LocalDBHelper and the area code in CityDBHelper, then
     * saves it.
     */
    private void updateCurrentCityByLocation(final AMapLocation location, final City city) {
        if (location == null)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                city.setAuto(true);
                String province = BaseUtil.getProvince(location.getProvince());
                String city_name = BaseUtil.getCity(location.getCity());
                String district = BaseUtil.getDistrict(location.getDistrict());
                
                city.setProvince(province);
                city.setCity(city_name);
                city.setDistrict(district);
                
                LocalDBHelper localDBHelper = new LocalDBHelper(getApplicationContext());
                // The same spelling lookup resolves both the city and the province name.
                String citySpell = localDBHelper.getCitySpell(city_name);
                String provinceSpell = localDBHelper.getCitySpell(province);
                city.setCitySpell(citySpell);
                city.setProvinceSpell(provinceSpell);
                
                CityDBHelper cityDBHelper = new CityDBHelper(getApplicationContext());
                String code = cityDBHelper.getCityCode(province, city_name, district);
                cityDBHelper.close();
                city.setCode(code);
                
                SharePreferenceUtil.saveCity(getApplicationContext(), city);

                // Sent only after saveCity, so receivers that read the city from preferences get
                // the new value.
                Intent intent = new Intent("ACTION_ONLOCATION_CHANGE");
                sendBroadcast(intent);
            }
        }).start();
    }
}
