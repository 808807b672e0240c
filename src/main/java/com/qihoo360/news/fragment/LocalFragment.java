/*
 * Shows one news channel as a pull-to-refresh list and, above it, a fixed header with current
 * weather and a seven-day forecast for the city stored in SharePreferenceUtil. On first view
 * creation, news and weather cached as JSON in preferences are shown at once; GetChannelNewsTask
 * and GetWeatherTask then fetch fresh data, and their listener callbacks update the views and
 * write the results back to the cache. Broadcasts for a location change clear the list and header,
 * and broadcasts for a push deletion remove an item. The inflated root view is kept and reused
 * across view recreations, and isMoreAble gates the load-more request that a scroll to the bottom
 * starts.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.CityQueryActivity;
import com.qihoo360.news.adpter.NewsCommonAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.City;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Realtime;
import com.qihoo360.news.model.Tianqi;
import com.qihoo360.news.model.WeaterInfo;
import com.qihoo360.news.model.Weather;
import com.qihoo360.news.model.WeatherDay;
import com.qihoo360.news.model.Wind;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetChannelNewsTask;
import com.qihoo360.news.task.GetWeatherTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.Pull_Refresh_ListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LocalFragment extends BaseFragment implements View.OnClickListener,
		PullRefreshView.OnRefreshListener, AbsListView.OnScrollListener,
		NewsCommonAdapter.OnClickMoreLisener {

	private PullRefreshView pull_refresh_view;
	private Pull_Refresh_ListView news_list;
	private NewsCommonAdapter commonAdapter;
	/**
	 * Set from outside through setOnRefreshCompleteListener and told the channel id after each
	 * full refresh response; null means no one is notified.
	 */
	private MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener;
	private View loading_view, reload;
	private TextView pop_text;
	/**
	 * Inflated once in onCreateView and kept for the life of the fragment, so list state and
	 * header views survive view recreation.
	 */
	private View mMain;
	/**
	 * Read from the arguments in onCreate; getChannelId substitutes "local" when it is null.
	 */
	private String channelId;
	/**
	 * True when reaching the bottom of the list by scrolling may start a load-more request; it is
	 * cleared before the request and set again by the callbacks or by getMoreChannelData when no
	 * request is made.
	 */
	private boolean isMoreAble = true;

	/** 当前城市 **/
	private City mCity;
	// pm
	private TextView local_pm;
	// 气温
	private TextView local_Temperature;
	// 天气状况和农历
	private TextView local_weather_lunar;
	// 本地新闻上面的部分
	private View local_top;
	// 中间部分
	private View local_mid;
	// 分割线
	private View local_divider;
	// 底部部分
	private View local_bottom;
	// 城市名称
	private TextView local_city;
	// 第一天的日期
	private TextView local_date;
	// 一到七天的日期
	private TextView local_date1, local_date2, local_date3, local_date4,
			local_date5, local_date6, local_date7;
	// 一到七天的气温
	private TextView local_temperature1, local_temperature2,
			local_temperature3, local_temperature4, local_temperature5,
			local_temperature6, local_temperature7;
	// 本地新闻的view
	private View Local_header;

	/**
	 * Kept from onAttach and used as the Context for preferences, tasks, inflation and receiver
	 * registration.
	 */
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach so the field is ready before any later lifecycle call uses
		// it.
		this.activity = activity;
		super.onAttach(activity);
	}

	/*********************** 生命周期 **************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null here, so the fragment has to be created with an arguments
		// bundle.
		channelId = getArguments().getString("channelId");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_ONLOCATION_CHANGE");
		intentFilter.addAction("ACTION_PUSH_DELETE");
		// Registered on the activity and paired with the unregisterReceiver in onDestroy; it stays
		// active while the fragment has no view.
		activity.registerReceiver(onBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(onBroadcastReceiver);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The header and adapter are built only on the first call; later calls reuse the same root
		// view.
		if (mMain == null) {
			mMain = inflater.inflate(R.layout.tab_view_item, container, false);

			// 下拉刷新列表
			pull_refresh_view = (PullRefreshView) mMain
					.findViewById(R.id.channel_pull_refresh_view);
			pull_refresh_view.setRefreshListener(this);
			// This local shadows the field and goes through getChannelId, so the refresh view gets
			// "local" when no id was passed.
			String channelId = getChannelId();
			pull_refresh_view.setChannelId(channelId);

			// 新闻列表
			news_list = (Pull_Refresh_ListView) mMain
					.findViewById(R.id.news_list);
			news_list.setOnScrollListener(this);
			loading_view = mMain.findViewById(R.id.loading_view);
			reload = mMain.findViewById(R.id.reload);
			reload.setOnClickListener(this);

			pop_text = (TextView) mMain.findViewById(R.id.pop_text);
			// 初始化界面view
			initLocalViews();
			initData();
		} else {
			// A view may have only one parent, so the cached root is detached from its previous
			// container before being returned for re-adding.
			ViewParent mParent = mMain.getParent();
			if (null != mParent && mParent instanceof ViewGroup) {
				((ViewGroup) mParent).removeView(mMain);
			}
		}
		return mMain;
	}

	@Override
	public void onResume() {
		super.onResume();
		City city = SharePreferenceUtil.getCity(activity);
		// Compares the stored city with the one this fragment last saw; a different code means the
		// user changed city while away, so the list and header values are cleared and reloaded.
		if (mCity != null && mCity.getCode() != null && !mCity.getCode().equals(city.getCode())) {
			mCity = city;
			if (commonAdapter != null) {
				commonAdapter.clear();
				commonAdapter.notifyDataSetChanged();
			}
			local_pm.setText(null);
			local_Temperature.setText(null);
			local_weather_lunar.setText(null);
			local_temperature1.setText(null);
			local_temperature1.setCompoundDrawables(null, null, null, null);
			// Passing null weathers makes setTemperature take its clearing branch for days two to
			// seven.
			setTemperature(local_temperature2, null, 1);
			setTemperature(local_temperature3, null, 2);
			setTemperature(local_temperature4, null, 3);
			setTemperature(local_temperature5, null, 4);
			setTemperature(local_temperature6, null, 5);
			setTemperature(local_temperature7, null, 6);
			autoRefreshIfNeeded();
		} else if(mCity == null){
			mCity = city;
			autoRefreshIfNeeded();
		} else {
			// Same city as before: only the reference is updated, with no reload.
			mCity = city;
		}
	}

	private BroadcastReceiver onBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_ONLOCATION_CHANGE".equals(action)) {
				// Location changes matter only for the local channel, since other channels do not
				// depend on the city.
				if ("local".equals(getChannelId())) {
					City city = SharePreferenceUtil.getCity(activity);
					// Also treats a missing current city or code as a change, so the first
					// location fix always triggers a reload.
					if (mCity == null || mCity.getCode() == null || !mCity.getCode().equals(city.getCode())) {
						mCity = city;
						if (commonAdapter != null) {
							commonAdapter.clear();
							commonAdapter.notifyDataSetChanged();
						}
						autoRefreshIfNeeded();
						local_pm.setText(null);
						local_Temperature.setText(null);
						local_weather_lunar.setText(null);
						local_temperature1.setText(null);
						local_temperature1.setCompoundDrawables(null, null,
								null, null);
						setTemperature(local_temperature2, null, 1);
						setTemperature(local_temperature3, null, 2);
						setTemperature(local_temperature4, null, 3);
						setTemperature(local_temperature5, null, 4);
						setTemperature(local_temperature6, null, 5);
						setTemperature(local_temperature7, null, 6);
					}
				}
			}
			// The url extra names the pushed item to drop from the adapter.
			if ("ACTION_PUSH_DELETE".equals(action)) {
				String url = intent.getStringExtra("url");

				if (commonAdapter != null) {
					commonAdapter.removePushUrl(url);
					commonAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**************************** 天气处理 ******************************************************************/

	/** 读取离线缓存 **/
	private void initData() {
		String channelId = getChannelId();
		try {
			commonAdapter = new NewsCommonAdapter(activity, null,
					getChannelId(), 0, this);
			news_list.setAdapter(commonAdapter);
			// The local channel caches news under the city code, so each city keeps its own
			// offline list; other channels use the channel id.
			String key = channelId;
			if ("local".equals(channelId)) {
				mCity = SharePreferenceUtil.getCity(activity);
				if (mCity != null && !TextUtils.isEmpty(mCity.getCode())) {
					key = mCity.getCode();
				}
			}
			String json = SharePreferenceUtil.getChannelNewsJson(activity, key);
			Type type = new TypeToken<ArrayList<News>>() {
			}.getType();
			Gson gson = new Gson();
			// Gson returns null for a null JSON string, which leaves the adapter empty and the
			// loading view visible; parse errors are caught and printed.
			ArrayList<News> newsList = gson.fromJson(json, type);
			if (newsList != null && newsList.size() > 0) {
				commonAdapter.setData(newsList);
				loading_view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 初始化本地界面view，并设置监听事件，header固定添加 **/
	private void initLocalViews() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated with no parent because it is attached to the list by addHeaderView, not to a
		// ViewGroup.
		Local_header = inflater.inflate(R.layout.local_list_item_header, null);
		// 布局顶部部分
		local_top = Local_header.findViewById(R.id.local_top);
		// 布局中部部分
		local_mid = Local_header.findViewById(R.id.local_mid);
		// 布局分割线部分
		local_divider = Local_header.findViewById(R.id.local_divider);
		// 布局底部部分
		local_bottom = Local_header.findViewById(R.id.local_bottom);
		// 城市名称
		local_city = (TextView) Local_header.findViewById(R.id.local_city);
		local_city.setOnClickListener(this);
		local_pm = (TextView) Local_header.findViewById(R.id.local_pm);
		local_Temperature = (TextView) Local_header
				.findViewById(R.id.local_temperature);
		local_date = (TextView) Local_header.findViewById(R.id.local_date);
		local_weather_lunar = (TextView) Local_header
				.findViewById(R.id.local_weather_lunar);
		// 第一天到第七天的日期
		local_date1 = (TextView) Local_header.findViewById(R.id.local_date1);
		local_date2 = (TextView) Local_header.findViewById(R.id.local_date2);
		local_date3 = (TextView) Local_header.findViewById(R.id.local_date3);
		local_date4 = (TextView) Local_header.findViewById(R.id.local_date4);
		local_date5 = (TextView) Local_header.findViewById(R.id.local_date5);
		local_date6 = (TextView) Local_header.findViewById(R.id.local_date6);
		local_date7 = (TextView) Local_header.findViewById(R.id.local_date7);
		// 第一天到第七天的气温
		local_temperature1 = (TextView) Local_header
				.findViewById(R.id.local_temperature1);
		local_temperature2 = (TextView) Local_header
				.findViewById(R.id.local_temperature2);
		local_temperature3 = (TextView) Local_header
				.findViewById(R.id.local_temperature3);
		local_temperature4 = (TextView) Local_header
				.findViewById(R.id.local_temperature4);
		local_temperature5 = (TextView) Local_header
				.findViewById(R.id.local_temperature5);
		local_temperature6 = (TextView) Local_header
				.findViewById(R.id.local_temperature6);
		local_temperature7 = (TextView) Local_header
				.findViewById(R.id.local_temperature7);

		// The header makes the list wrap its adapter in a HeaderViewListAdapter, which
		// isAutoRefreshNeeded unwraps.
		news_list.addHeaderView(Local_header);
	}

	/** 显示缓存天气并请求网络数据设置天气信息 **/
	private void initLocalData(City mCity) {
		// The parameter shadows the field; a null argument is filled from preferences here but the
		// field is not updated.
		if (mCity == null) {
			mCity = SharePreferenceUtil.getCity(activity);
		}
		if (mCity != null) {
			String cityName = mCity.getCity();
			int local_top_res = R.drawable.other_city_top;
			int local_mid_res = R.drawable.other_city_mid;
			int local_divider_res = R.drawable.other_city_divider;
			int local_bottom_res = R.drawable.other_city_bottom;
			// Beijing and Shanghai get their own header backgrounds; any other city name keeps the
			// other_city set.
			if ("北京".equals(cityName)) {
				local_top_res = R.drawable.beijing_top;
				local_mid_res = R.drawable.beijing_mid;
				local_divider_res = R.drawable.beijing_divider;
				local_bottom_res = R.drawable.beijing_bottom;
			} else if ("上海".equals(cityName)) {
				local_top_res = R.drawable.shanghai_top;
				local_mid_res = R.drawable.shanghai_mid;
				local_divider_res = R.drawable.shanghai_divider;
				local_bottom_res = R.drawable.shanghai_bottom;
			}
			local_top.setBackgroundResource(local_top_res);
			local_mid.setBackgroundResource(local_mid_res);
			local_divider.setBackgroundResource(local_divider_res);
			local_bottom.setBackgroundResource(local_bottom_res);
			local_city.setText(cityName);
			String cityCode = mCity.getCode();
			if(!TextUtils.isEmpty(cityCode)){
				// Cached weather for this city is shown right away so the header is filled while
				// the network request runs.
				String json = SharePreferenceUtil.getJson(activity, cityCode);
				Gson gson = new Gson();
				Type type = new TypeToken<Tianqi>() {}.getType();
				Tianqi tianqi = gson.fromJson(json, type);
				if(tianqi != null){
					setTianqi(tianqi);
				}
			}
			// The request is made whatever the cache held; its result arrives in
			// onGetWeatherListener.
			new GetWeatherTask(activity, cityCode, onGetWeatherListener, false).exe();
		}
	}

	/** 根据星期序号返回星期名称，flag为1返回中文，为-1返回英文缩写 **/
	private String getWeek(int i, int flag) {
		// 1到7为星期日到星期六，-1到-7为SUN到SAT
		int week = i % 7 * flag;
		if (i % 7 == 0) {
			if (flag == 1) {
				week = 7;
			} else if (flag == -1) {
				week = -7;
			}
		}

		// Any week value outside the cases leaves null, for example a flag other than 1 or -1.
		String str = null;
		switch (week) {
		case 1:
			str = "星期日";
			break;
		case 2:
			str = "星期一";
			break;
		case 3:
			str = "星期二";
			break;
		case 4:
			str = "星期三";
			break;
		case 5:
			str = "星期四";
			break;
		case 6:
			str = "星期五";
			break;
		case 7:
			str = "星期六";
			break;
		case -1:
			str = "SUN";
			break;
		case -2:
			str = "MON";
			break;
		case -3:
			str = "TUE";
			break;
		case -4:
			str = "WED";
			break;
		case -5:
			str = "THU";
			break;
		case -6:
			str = "FRI";
			break;
		case -7:
			str = "SAT";
			break;
		}
		return str;
	}

	/** 天气监听回调 **/
	private UriUtil.OnNetRequestListener<Tianqi> onGetWeatherListener = new UriUtil.OnNetRequestListener<Tianqi>() {
		
		@Override
		public void onNetRequest(Tianqi tianqi) {
			// Results are dropped while no city is known.
			if (tianqi != null && mCity != null) {
				String cityCode = mCity.getCode();
				if (!TextUtils.isEmpty(cityCode)) {
					try {
						Gson gson = new Gson();
						String json = gson.toJson(tianqi);
						// Cached under the code of the city current when the result arrives, which
						// is the key initLocalData reads.
						SharePreferenceUtil.saveJson(activity, cityCode, json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setTianqi(tianqi);
			}
		}
	};

	/** 设置界面气温信息 **/
	private void setTianqi(Tianqi tianqi) {
		if (tianqi != null) {
			// Stamped every time weather is shown, including from cache; onRefresh compares this
			// stamp with today to decide whether to reload weather.
			SharePreferenceUtil.saveTianqiUpdateTime(activity, System.currentTimeMillis());
			String pm = tianqi.getPm();
			if (!TextUtils.isEmpty(pm)) {
				pm = "PM2.5: " + pm;
			}
			Realtime realtime = tianqi.getRealtime();
			String city_name = realtime.getCity_name();
			local_city.setText(city_name);
			Weather weather = realtime.getWeather();
			Wind wind = realtime.getWind();
			String moon = realtime.getMoon();
			String temperature = null;
			// Built as info plus "/", then the wind direction, then a full-width space, the lunar
			// prefix and the moon value; each part is skipped when empty.
			String weather_lunar = "";
			if (weather != null) {
				temperature = weather.getTemperature();
				String info = weather.getInfo();
				if (!TextUtils.isEmpty(info)) {
					weather_lunar = info + "/";
				}
			}
			if (wind != null) {
				String direct = wind.getDirect();
				if (!TextUtils.isEmpty(direct)) {
					weather_lunar += direct;
				}
			}
			if (!TextUtils.isEmpty(moon)) {
				moon = "　农历" + moon;
				weather_lunar += moon;
			}
			if (!TextUtils.isEmpty(temperature)) {
				temperature += "°";
			}
			local_pm.setText(pm);
			local_Temperature.setText(temperature);
			local_weather_lunar.setText(weather_lunar);
			WeatherDay[] weathers = tianqi.getWeather();
			// Slot 0 of the forecast array goes to the first day and slot 6 to the seventh; a
			// shorter array clears the remaining slots.
			setTemperature(local_temperature1, weathers, 0);
			setTemperature(local_temperature2, weathers, 1);
			setTemperature(local_temperature3, weathers, 2);
			setTemperature(local_temperature4, weathers, 3);
			setTemperature(local_temperature5, weathers, 4);
			setTemperature(local_temperature6, weathers, 5);
			setTemperature(local_temperature7, weathers, 6);
			// The time field is in seconds and is scaled to milliseconds for Calendar.
			long time = (long) tianqi.getTime() * 1000L;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			// DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, matching getWeek's positive cases.
			int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
			String week = getWeek(day_of_week, 1);
			String date = week + "," + BaseUtil.formatToTianqiTime(time);
			local_date.setText(date);
			local_date1.setText(getWeek(day_of_week, -1));
			// Pre-increment moves to the next day before each lookup, and getWeek wraps past
			// seven. Starting on Friday (6), the row reads FRI, SAT, SUN, MON and so on.
			local_date2.setText(getWeek(++day_of_week, -1));
			local_date3.setText(getWeek(++day_of_week, -1));
			local_date4.setText(getWeek(++day_of_week, -1));
			local_date5.setText(getWeek(++day_of_week, -1));
			local_date6.setText(getWeek(++day_of_week, -1));
			local_date7.setText(getWeek(++day_of_week, -1));
		}
	}
	
	/** 根据当前时间确定要显示的时段气温和天气图标 **/
	private void setTemperature(TextView textView, WeatherDay[] weathers,
			int day) {
		// A null or too-short forecast array, or a day index past its end, clears the text and
		// icon; a null entry or info keeps whatever was there before.
		if(textView != null && weathers != null && weathers.length > day){
			WeatherDay weatherDay = weathers[day];
			if(weatherDay != null){
				WeaterInfo info = weatherDay.getInfo();
				if (info != null) {
					String[] temperature = null;
					Calendar calendar = Calendar.getInstance();
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					// The forecast period follows the device clock: dawn before 06:00, night from
					// 18:00, day in between.
					if (hour < 6) {// 黎明
						temperature = info.getDawn();
					} else if (hour >= 18) {// 夜间
						temperature = info.getNight();
					} else {
						temperature = info.getDay();// 白天
					}
					// At least four entries are required; entry 1 holds the weather text that
					// picks the icon and entry 2 the temperature.
					if (temperature != null && temperature.length > 3) {
						String tianqi = temperature[1];
						String t = temperature[2] + "°";
						textView.setText(t);
						int level = getWeatherBgLevel(tianqi);
						// Levels 0 and any level not listed below keep the sunshine icon.
						int resId = R.drawable.local_sunshine; // 默认为晴天
						switch (level) {
						case 1:// 晴
							resId = R.drawable.local_sunshine;
							break;
						case 2:// 阴
							resId = R.drawable.local_overcast;
							break;
						case 3:// 云
							resId = R.drawable.local_cloud;
							break;
						case 4:// 雾
							resId = R.drawable.local_fog;
							break;
						case 6:// 沙尘
							resId = R.drawable.local_sandstorm;
							break;
						case 8:// 雨
							resId = R.drawable.local_rain;
							break;
						case 9:// 雪
							resId = R.drawable.local_snow;
							break;
						}
						// The icon is drawn above the temperature text.
						textView.setCompoundDrawablesWithIntrinsicBounds(0,
								resId, 0, 0);
					}
				}
			}
		} else if (textView != null) {
			textView.setCompoundDrawables(null, null, null, null);
			textView.setText(null);
		}
	}

	public int getWeatherBgLevel(String weather) {
		int res = 0;
		// The first matching character wins, so a text holding both the sunny and the rain
		// character maps to 1; levels 5 and 7 are never returned.
		if (weather.contains("晴")) {
			res = 1;
		} else if (weather.contains("阴")) {
			res = 2;
		} else if (weather.contains("云")) {
			res = 3;
		} else if (weather.contains("雾") || weather.contains("霾")) {
			res = 4;
		} else if (weather.contains("沙") || weather.contains("尘")) {
			res = 6;
		} else if (weather.contains("雨")) {
			res = 8;
		} else if (weather.contains("雪")) {
			res = 9;
		}

		return res;
	}

	/*************************** 自动刷新和下拉刷新 ***************************************/

	@Override
	public String getChannelId() {
		// Falls back to "local" so that a fragment created without a channel id behaves as the
		// local channel.
		return channelId != null ? channelId : "local";
	}

	@Override
	public void autoRefreshIfNeeded() {
		// Weather is reloaded on every call, even when the news list does not need refreshing.
		initLocalData(mCity);
		boolean isAutoRefreshNeeded = isAutoRefreshNeeded();
		if (isAutoRefreshNeeded) {
			// The Handler uses the calling thread's looper, the main thread in the lifecycle and
			// receiver paths, and the 300 ms delay lets the view settle before the pull animation
			// starts.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pull_refresh_view != null) {
						pull_refresh_view.refresh();
					}
				}
			}, 300);
		}
	}

	private boolean isAutoRefreshNeeded() {
		boolean result = false;
		if (news_list != null) {
			ListAdapter adapter = news_list.getAdapter();
			// The header wraps the adapter, so the news adapter is unwrapped to count only news
			// items and not the header.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter)
						.getWrappedAdapter();
			}
			if (adapter == null || adapter.getCount() == 0) {
				result = true;
			} else {
				String channelID = getChannelId();
				if (channelID != null) {
					long lastUpdateTime = SharePreferenceUtil.getRefreshTime(
							activity, channelID);
					// 距上次刷新超过30分钟
					result = BaseUtil.isTimeUp(lastUpdateTime, 1800000L);
				}
			}
		}

		return result;
	}

	@Override
	public void forceRefresh() {
		if (pull_refresh_view != null) {
			pull_refresh_view.refresh();
		}
	}

	@Override
	public void onOffLineComplete() {
		// After offline download the cached list is reloaded under the channel id key.
		startPopText("离线下载已完成", 2500);
		try {
			commonAdapter = new NewsCommonAdapter(activity, null,
					getChannelId(), 0, this);
			news_list.setAdapter(commonAdapter);
			Gson gson = new Gson();
			String json = SharePreferenceUtil
					.getChannelNewsJson(activity, channelId);
			Type type = new TypeToken<ArrayList<News>>() {
			}.getType();
			ArrayList<News> newsList = gson.fromJson(json, type);
			if (newsList != null && newsList.size() > 0) {
				commonAdapter.setData(newsList);
				loading_view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOnRefreshCompleteListener(
			MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener) {
		this.onRefreshCompleteListener = onRefreshCompleteListener;
	}

	/*************************** 按钮监听事件处理 ********************************************/

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.reload) {
			reload.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			// The reload button restarts the full refresh path, which also handles the loading
			// view when the response arrives.
			onRefresh();
			String channelId = getChannelId();
			if ("local".equals(channelId)) {
				initLocalData(mCity);
			}
		} else if (id == R.id.local_city) {
			// Tapping the city name opens the city picker; a new choice is picked up when onResume
			// sees a different city code.
			startActivity(new Intent(activity, CityQueryActivity.class));
		}
	}

	/*************************** 下拉刷新处理 *************************************************/

	public void onRefresh() {
		if (news_list != null) {
			// Jumps to the top so the pull-to-refresh header is in view while loading.
			news_list.setSelection(0);
		}
		long lastUpdateTianqiTime = SharePreferenceUtil.getLastUpdateTianqiTime(activity);
		// -1 means weather has never been shown; otherwise weather reloads only when the last
		// update fell on a different day.
		if (lastUpdateTianqiTime != -1) {
			boolean isSamaDay = BaseUtil.isSamaDay(lastUpdateTianqiTime, System.currentTimeMillis());
			if (!isSamaDay) {
				if (mCity == null) {
					mCity = SharePreferenceUtil.getCity(activity);
				}
				initLocalData(mCity);
			}
		}
		String channelId = getChannelId();
		// The adapter's current items are handed to the task along with a page size of 20 and a
		// null position, which marks a first-page request.
		List<News> news_list = null;
		if (commonAdapter != null) {
			news_list = commonAdapter.getNews_list();
		}
		new GetChannelNewsTask(activity, 20, channelId, null, news_list,
				new ChannelOnNetRequestListener()).exe();
	}

	/** 网络请求返回后相关处理,收起下拉刷新view,若有返回新闻数据，更新list显示 */
	class ChannelOnNetRequestListener implements
			UriUtil.OnNetRequestListener<List<News>> {

		@Override
		public void onNetRequest(List<News> news_list_result) {
			// Resumes image loading that a touch scroll may have paused.
			ImageLoad.getInstence().setScrolling(false);
			if (onRefreshCompleteListener != null) {
				onRefreshCompleteListener
						.onRefreshComplete(getChannelId());
			}
			long currentTime = System.currentTimeMillis();
			String channelId = getChannelId();
			// Saved even on failure, so isAutoRefreshNeeded waits another 30 minutes before
			// refreshing this channel again.
			SharePreferenceUtil.saveRefreshTime(activity, currentTime,
					channelId);
			loading_view.setVisibility(View.GONE);
			news_list.setSelection(0);
			pull_refresh_view.completeRefresh();
			// A null result means the request failed and shows the network error; an empty list
			// changes nothing and shows no message.
			if (news_list_result != null) {
				if (news_list_result.size() > 0) {
					// The update count is taken before the list is replaced, since it compares the
					// new items with the old list.
					int size = commonAdapter.getUpdateCount(news_list_result);
					commonAdapter.setNews_list(news_list_result);
					isMoreAble = true;
					// A fresh first page resets the load-more state so scrolling to the bottom can
					// page again.
					commonAdapter.setMore(0);
					Gson gson = new Gson();
					String json = gson.toJson(news_list_result);
					// Uses the same city-code-or-channel key that initData reads.
					String key = channelId;
					if (mCity != null && !TextUtils.isEmpty(mCity.getCode())) {
						key = mCity.getCode();
					}
					SharePreferenceUtil.saveChannelNewsJson(activity, json, key);
					String text = "暂无更新，休息一会儿吧";
					if (size > 0) {
						text = "已为您更新了" + size + "条新闻";
					}
					startPopText(text, 2500);
					commonAdapter.notifyDataSetChanged();
				}
			} else {
				String text = activity.getResources().getString(
						R.string.net_err);
				startPopText(text, 2000);
			}
			// The reload button shows only when the adapter ends up with no items.
			int c = commonAdapter.getCount();
			if (c == 0) {
				reload.setVisibility(View.VISIBLE);
			} else {
				reload.setVisibility(View.GONE);
			}
		}
	}

	/** 开始显示弹出文字说明 */
	private void startPopText(String text, long delayedTime) {
		pop_text.setText(text);
		int visibilety = pop_text.getVisibility();
		// If the text is already showing, only its wording changes and the earlier hide timer
		// still runs, so the display time is not extended.
		if (visibilety != View.VISIBLE) {
			pop_text.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(300);
			pop_text.startAnimation(animation);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Hidden after delayedTime milliseconds with a 300 ms fade-out.
					pop_text.setVisibility(View.GONE);
					Animation animation = new AlphaAnimation(1f, 0f);
					animation.setDuration(300);
					pop_text.startAnimation(animation);
					pop_text.setClickable(false);
				}
			}, delayedTime);
		}
	}

	/*************************** 加载更多处理 **********************************/

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the header, so reaching the last position means the bottom of the
		// whole list.
		int lastPostition = view.getLastVisiblePosition();
		int count = view.getCount();
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滚动停止
			if (lastPostition == count - 1 && isMoreAble) {
				// Cleared before the request so further idle events cannot start a second
				// scroll-triggered load.
				isMoreAble = false;
				String channelId = getChannelId();
				// The topic channel never loads more by scrolling.
				if (!"topic".equals(channelId)) {
					getMoreChannelData();
				}
			}
			ImageLoad.getInstence().setScrolling(false);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动开始
			// Image loading pauses while the finger drags the list and resumes at idle; a fling
			// leaves the current state alone.
			ImageLoad.getInstence().setScrolling(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/** 请求网络加载更多 */
	private void getMoreChannelData() {
		if (commonAdapter != null) {
			News news = commonAdapter.getLastItem();
			if (news != null) {
				String channelId = getChannelId();
				String pos = news.getC_pos();
				// The last item's position time is parsed to milliseconds and divided to seconds
				// for the paging cursor; a parsed 1,500,000,000,000 ms becomes "1500000000".
				String posId = String.valueOf(BaseUtil.parseTime(pos) / 1000);
				new GetChannelNewsTask(activity, 20, channelId, posId,
						commonAdapter.getNews_list(),
						new MoreChannelOnNetRequestListener()).exe();
			} else {
				// With nothing to page from, the flag is restored so a later scroll can try again.
				isMoreAble = true;
			}
		} else {
			isMoreAble = true;
		}
	}

	/** 网络获取更多新闻数据回调类，若有加载到新闻，更新list数据 */
	class MoreChannelOnNetRequestListener implements
			UriUtil.OnNetRequestListener<List<News>> {

		@Override
		public void onNetRequest(List<News> news_list) {
			ImageLoad.getInstence().setScrolling(false);
			// setMore receives 0 when items were added, 1 when the server returned an empty page,
			// and -1 when the request failed.
			int isMore = -1;
			if (news_list != null) {
				if (news_list.size() > 0) {
					isMoreAble = true;
					isMore = 0;
					commonAdapter.addData(news_list);
				} else {
					// An empty page or a failure stops scroll-triggered paging until a full
					// refresh resets isMoreAble; onClickMore still calls getMoreChannelData
					// directly.
					isMoreAble = false;
					isMore = 1;
				}
			} else {
				isMoreAble = false;
				isMore = -1;
			}
			commonAdapter.setMore(isMore);
			commonAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClickMore() {
		getMoreChannelData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request code 9 carries back a News item that may have changed in the detail screen.
			if (requestCode == 9) {
				if (data != null) {
					final News news = (News) data.getSerializableExtra("news");
					if (news != null && commonAdapter != null) {
						new AsyncTask<Void, Void, Integer>() {

							@Override
							protected Integer doInBackground(Void... params) {
								// The item is found by its url off the main thread, and the
								// adapter is updated on the main thread in onPostExecute.
								String u = news.getU();
								int index = commonAdapter.getIndexByUrl(u);
								return index;
							}

							@Override
							protected void onPostExecute(Integer index) {
								commonAdapter.replaceItem(news, index);
								commonAdapter.notifyDataSetChanged();
								// The updated list is written to the cache on a separate thread,
								// keyed by the channel id.
								new Thread(){
									@Override
									public void run() {
										super.run();
										List<News> news_list = commonAdapter.getNews_list();
										if(news_list != null && news_list.size() > 0){
											Gson gson = new Gson();
											String json = gson.toJson(news_list);
											String key = getChannelId();
											SharePreferenceUtil.saveChannelNewsJson(activity, json, key);
										}
									}
								}.start();
							}

						}.execute();
					}
				}
			}
		}
	}
}
