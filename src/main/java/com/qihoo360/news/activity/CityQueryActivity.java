/*
 * Lets the user pick a city in one of three ways: from a hot-city grid, by text search against the
 * city database, or from a network location fix. Every choice is saved to preferences, announced
 * with an ACTION_ONLOCATION_CHANGE broadcast, and ends the activity. Text edits go through
 * afterTextChanged to showHotCities or showQuerytCityList, which swap the grid, the result list
 * and the no-result text. startLocation requests updates and arms a five-second timeout. The
 * listener and the timeout each tear the manager down and clear mIsFetchingLocation, so whichever
 * runs first wins.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.qihoo360.news.R;
import com.qihoo360.news.adpter.HotCityListAdapter;
import com.qihoo360.news.adpter.QueryCityListAdapter;
import com.qihoo360.news.db.CityDBHelper;
import com.qihoo360.news.db.LocalDBHelper;
import com.qihoo360.news.model.City;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class CityQueryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * Created in onResume, not onCreate. The show methods and the item handler dereference it, so
	 * they rely on a resume having happened.
	 */
	private CityDBHelper mCityDBHelper = null;
	private HotCityListAdapter mHotCityAdapter = null;
	private QueryCityListAdapter mQueryCityAdapter = null;
	private ListView mCityList;
	private GridView mHotCities;
	private TextView mNoCityText;
	private TextView mHotCityText;
	private EditText mQueryText;
	/**
	 * Last search text. onResume uses it to restore either the results or the hot grid when the
	 * user comes back.
	 */
	private String mQueryStr;
	private ImageButton mBtnBack;
	private ImageButton mBtnClear;
	private LocationManagerProxy mAMapLocationManager;
	private TextView mLocateCityText;
	/**
	 * Filled by the worker thread started in the listener. While it is null, tapping the locate
	 * text retries location instead of choosing a city.
	 */
	private City mLocatedCity;
	/**
	 * Set by startLocation and cleared by the listener, the timeout or the exception path. It
	 * blocks a second concurrent start and tells the timeout whether a result already arrived.
	 */
	private boolean mIsFetchingLocation;
	private ProgressBar mLocatingBar;

	RelativeLayout queryCitySearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_query_city);

		initViews();

		mIsFetchingLocation = false;

		startLocation();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Created on the first resume and kept for the activity's life; onDestroy closes it.
		if (mCityDBHelper == null) {

			mCityDBHelper = new CityDBHelper(getApplicationContext());

		}

		if (TextUtils.isEmpty(mQueryStr)) {

			showHotCities();

		} else {

			showQuerytCityList(mQueryStr);

		}

		boolean isNight = SharePreferenceUtil.isNightmMode(this);

		if (isNight) {

			mengceng_night.setVisibility(View.VISIBLE);

		} else {

			mengceng_night.setVisibility(View.GONE);

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (mCityDBHelper != null) {

			mCityDBHelper.close();

		}

		// The listener is removed before the manager is destroyed, so no update arrives after
		// teardown. The field is then nulled so later code creates a fresh manager.
		if (mAMapLocationManager != null) {

			if (locationListener != null) {

				mAMapLocationManager.removeUpdates(locationListener);

			}

			mAMapLocationManager.destory();

			mAMapLocationManager = null;

		}

	}

	LinearLayout ll_locate_city;

	private void initViews() {

		ll_locate_city = (LinearLayout) findViewById(R.id.ll_locate_city);

		queryCitySearch = (RelativeLayout) findViewById(R.id.queryCitySearch);

		mCityList = (ListView) findViewById(R.id.cityList);

		mHotCities = (GridView) findViewById(R.id.hotCityGrid);

		mNoCityText = (TextView) findViewById(R.id.noCityText);

		mHotCityText = (TextView) findViewById(R.id.hotCityText);

		mLocateCityText = (TextView) findViewById(R.id.tv_locate_city);

		mLocateCityText.setOnClickListener(this);

		mLocatingBar = (ProgressBar) findViewById(R.id.locate_progressbar);

		mQueryText = (EditText) findViewById(R.id.queryCityText);

		mBtnClear = (ImageButton) findViewById(R.id.queryCityClear);

		mBtnBack = (ImageButton) findViewById(R.id.back);

		mBtnClear.setOnClickListener(this);

		mBtnBack.setOnClickListener(this);

		mCityList.setOnItemClickListener(this);

		mCityList.setScrollbarFadingEnabled(true);

		// Hides the keyboard when a finger goes down on the list. It returns false, so scrolling
		// and item clicks still reach the list.
		mCityList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					mInputMgr.hideSoftInputFromWindow(mQueryText.getWindowToken(), 0);

					break;

				default:

					break;

				}

				return false;

			}

		});

		mQueryText.addTextChangedListener(this);

		mHotCities.setNumColumns(4);

		mHotCities.setOnItemClickListener(this);

		mengceng_night = findViewById(R.id.mengceng_night);

		mInputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	}
	
	private InputMethodManager mInputMgr;

	private View mengceng_night;

	private void showHotCities() {

		// The hot cities are read from the database once and cached in the adapter; later calls
		// reuse it.
		if (mHotCityAdapter == null) {

			ArrayList<City> hotCities = mCityDBHelper.getHotCities();

			mHotCityAdapter = new HotCityListAdapter(getApplicationContext(), hotCities);

		}

		if (mNoCityText.isShown()) {

			mNoCityText.setVisibility(View.GONE);

		}

		if (mBtnClear.isShown()) {

			mBtnClear.setVisibility(View.GONE);

		}

		if (mCityList.isShown()) {

			mCityList.setVisibility(View.GONE);

		}

		if (!mHotCities.isShown()) {

			mHotCities.setVisibility(View.VISIBLE);

		}

		if (!mHotCityText.isShown()) {

			mHotCityText.setVisibility(View.VISIBLE);

		}

		mHotCities.setAdapter(mHotCityAdapter);

		// Also hides the keyboard, for example after the clear button empties the search.
		mInputMgr.hideSoftInputFromWindow(mQueryText.getWindowToken(), 0);

	}

	private void showQuerytCityList(String queryStr) {

		if (!mBtnClear.isShown()) {

			mBtnClear.setVisibility(View.VISIBLE);

		}

		if (mHotCities.isShown()) {

			mHotCities.setVisibility(View.GONE);

		}

		if (mHotCityText.isShown()) {

			mHotCityText.setVisibility(View.GONE);

		}

		// The adapter is built once. Each query refills it through initQueryAdapter and reattaches
		// it, so the list reflects the new rows.
		if (mQueryCityAdapter == null) {

			mQueryCityAdapter = new QueryCityListAdapter(getApplicationContext(), R.layout.city_list_item);

		}

		List<City> cities = mCityDBHelper.queryCities(queryStr);

		mQueryCityAdapter.initQueryAdapter(cities);

		mCityList.setAdapter(mQueryCityAdapter);

		// An empty result hides the list and shows the no-city text instead; otherwise the
		// reverse.
		if (mQueryCityAdapter == null || mQueryCityAdapter.isEmpty()) {

			if (!mNoCityText.isShown()) {

				mNoCityText.setVisibility(View.VISIBLE);

			}

			if (mCityList.isShown()) {

				mCityList.setVisibility(View.GONE);

			}

		} else {

			if (mNoCityText.isShown()) {

				mNoCityText.setVisibility(View.GONE);

			}

			if (!mCityList.isShown()) {

				mCityList.setVisibility(View.VISIBLE);

			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back:

			finish();

			break;

		case R.id.queryCityClear:

			mQueryText.setText("");

			showHotCities();

			break;

		// Once a fix has been resolved into mLocatedCity, a tap selects it like any other city.
		// Until then, a tap starts a new lookup unless one is already in progress.
		case R.id.tv_locate_city:

			if (mLocatedCity != null) {

				SharePreferenceUtil.saveCity(getApplicationContext(), mLocatedCity);

				Intent intent = new Intent("ACTION_ONLOCATION_CHANGE");

				sendBroadcast(intent);

				finish();

			} else {

				if (!mIsFetchingLocation) {

					startLocation();

				}

			}

			break;

		}

	}

	/**
	 * Only the AMapLocation overload does any work; the platform Location callbacks are left
	 * empty.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location arg0) {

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

		@Override
		public void onLocationChanged(final AMapLocation loc) {
			/**
			 * 更新定位结果
			 */

			if (loc != null) {

				// Each coordinate is shifted and scaled by fixed constants before being stored as
				// a "lat,lon" string. For example, latitude 38 becomes (38+12)*0.719, about 35.95.
				final double lat = (loc.getLatitude() + 12) * 0.719f;

				final double lon = (loc.getLongitude() + 7) * 0.817f;

				SharePreferenceUtil.saveLocation(getApplicationContext(), lat + "," + lon);

				// The district is shown right away on the calling thread. Building the full City,
				// which reads two databases, is moved to a worker thread.
				mLocateCityText.setText(loc.getDistrict());

				new Thread(new Runnable() {

					@Override
					public void run() {

						// Names are normalized through BaseUtil, and spellings come from
						// LocalDBHelper. The code comes from a short-lived CityDBHelper that is
						// closed right after the lookup. The finished City is then published into
						// mLocatedCity.
						City city = new City();

						String province = BaseUtil.getProvince(loc.getProvince());

						String cityName = BaseUtil.getCity(loc.getCity());

						String district = BaseUtil.getDistrict(loc.getDistrict());

						LocalDBHelper localDBHelper = new LocalDBHelper(getApplicationContext());

						String citySpell = localDBHelper.getCitySpell(cityName);

						String provinceSpell = localDBHelper.getCitySpell(province);

						city.setCitySpell(citySpell);

						city.setProvinceSpell(provinceSpell);

						CityDBHelper cityDBHelper = new CityDBHelper(getApplicationContext());

						String code = cityDBHelper.getCityCode(province, cityName, district);

						cityDBHelper.close();

						city.setProvince(province);

						city.setCity(cityName);

						city.setDistrict(district);

						city.setCode(code);

						city.setAuto(true);

						mLocatedCity = city;

						String locatedCityPinyin = BaseUtil.provinceNameToPinyin(province, cityName);

						// The pinyin is saved only when it is non-empty, so an earlier stored
						// value is kept otherwise.
						if (!TextUtils.isEmpty(locatedCityPinyin)) {

							SharePreferenceUtil.saveCityPinyin(getApplicationContext(), locatedCityPinyin);

						}

					}

				}).start();

			} else {

				mLocateCityText.setText(R.string.locating_city_failed);

			}

			// Updates stop after the first callback, whether or not it carried a location. If the
			// timeout already destroyed the manager, a new instance is obtained just so
			// removeUpdates and destory have a target.
			if (mAMapLocationManager == null) {

				mAMapLocationManager = LocationManagerProxy.getInstance(CityQueryActivity.this);

			}

			mAMapLocationManager.removeUpdates(this);

			mAMapLocationManager.destory();

			mAMapLocationManager = null;

			// Ends the attempt: the spinner is hidden and the locate text becomes tappable again
			// for a retry.
			mIsFetchingLocation = false;

			mLocatingBar.setVisibility(View.GONE);

			mLocateCityText.setClickable(true);

		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// After resorting, the hot city is read again by its code before its spellings are
		// attached and it is saved. The search branch below attaches spellings to the list item
		// first and then resorts.
		if (parent.getId() == R.id.hotCityGrid) {

			City city = (City) mHotCityAdapter.getItem(position);

			mCityDBHelper.resortCities(city);

			city = mCityDBHelper.getCityByCode(city.getCode());

			LocalDBHelper localDBHelper = new LocalDBHelper(getApplicationContext());

			String citySpell = localDBHelper.getCitySpell(city.getCity());

			String provinceSpell = localDBHelper.getCitySpell(city.getProvince());

			city.setCitySpell(citySpell);

			city.setProvinceSpell(provinceSpell);

			SharePreferenceUtil.saveCity(getApplicationContext(), city);

			Intent intent = new Intent("ACTION_ONLOCATION_CHANGE");

			sendBroadcast(intent);

			finish();

		} else if (parent.getId() == R.id.cityList) {

			City city = (City) mQueryCityAdapter.getItem(position);
			LocalDBHelper localDBHelper = new LocalDBHelper(getApplicationContext());

			String citySpell = localDBHelper.getCitySpell(city.getCity());

			String provinceSpell = localDBHelper.getCitySpell(city.getProvince());

			city.setCitySpell(citySpell);

			city.setProvinceSpell(provinceSpell);

			mCityDBHelper.resortCities(city);

			SharePreferenceUtil.saveCity(getApplicationContext(), city);

			Intent intent = new Intent("ACTION_ONLOCATION_CHANGE");

			sendBroadcast(intent);

			finish();

		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		// An empty query goes back to the hot grid. Any other text re-runs the search on every
		// edit, for example once each for typing "b" and then "be".
		mQueryStr = mQueryText.getText().toString();

		if (TextUtils.isEmpty(mQueryStr)) {

			showHotCities();

		} else {

			showQuerytCityList(mQueryStr);

		}

	}

	/**
	 * Puts the screen into its locating state and creates the manager if needed, with GPS off. It
	 * then requests network updates every 5 seconds or every 10 metres. Finally it posts a
	 * five-second timeout on the current thread's looper.
	 */
	private void startLocation() {
		mIsFetchingLocation = true;
		mLocateCityText.setClickable(false);
		mLocatingBar.setVisibility(View.VISIBLE);
		mLocateCityText.setText(R.string.locating_city);
		try {
			// 位置获取
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy.getInstance(CityQueryActivity.this);
				// 关闭gps定位
				mAMapLocationManager.setGpsEnable(false);
			}

			/**
			 * 停止定位的回调通过当前线程的looper执行
			 */
			final Looper looper = Looper.myLooper();
			// 网络定位，每5秒或移动10米更新
			mAMapLocationManager.requestLocationUpdates("lbs", 5 * 1000, 10, locationListener);

			/* 5秒后仍在定位则注销定位事件 */
			Handler myHandler = new Handler(looper);
			myHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// If the listener already handled a result, the flag is false and this does
					// nothing. For example, a fix at 2 seconds leaves the 5-second run with no
					// work. Otherwise the timeout tears down as the listener would and shows the
					// failure text.
					if (mIsFetchingLocation) {

						if (mAMapLocationManager == null) {

							// 获取实例
							mAMapLocationManager = LocationManagerProxy.getInstance(CityQueryActivity.this);

							// 关闭GPS定位
							mAMapLocationManager.setGpsEnable(false);

						}

						if (locationListener != null) {

							mAMapLocationManager.removeUpdates(locationListener);

						}

						mAMapLocationManager.destory();

						mAMapLocationManager = null;

						mIsFetchingLocation = false;

						mLocatingBar.setVisibility(View.GONE);

						mLocateCityText.setClickable(true);

						mLocateCityText.setText(R.string.locating_city_failed);

					}

				}

			}, 5 * 1000);

		} catch (Exception e) {

			// Any exception while setting up location resets the state and the screen as a failed
			// attempt.
			mAMapLocationManager = null;

			mIsFetchingLocation = false;

			mLocatingBar.setVisibility(View.GONE);

			mLocateCityText.setClickable(true);

			mLocateCityText.setText(R.string.locating_city_failed);

			e.printStackTrace();

		}

	}

}
