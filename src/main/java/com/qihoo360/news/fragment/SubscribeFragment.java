/*
 * Hosts a two-page subscription pager and keeps a custom tab bar in step with it in both
 * directions. Choosing a bar item moves the pager through onSelected, and a page change runs
 * onPageSelected, which moves the bar and notifies every registered FragmentPagerCheckedListener.
 * The bar's items come from BaseUtil.getSubTabChannels, and the inner adapter builds the pages
 * from the TAB_ indices. The activity captured in onAttach serves both header buttons, and a
 * static helper turns a Subscribe into a Subscribed that holds one News entry.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.activity.SearchSubsActivity;
import com.qihoo360.news.adpter.ActionBarAdapter;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.model.Subscribed;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.ActionBar;
import com.qihoo360.news.widget.LinearLayoutForListView;
import com.qihoo360.news.widget.TabViewPager;

import java.util.ArrayList;
import java.util.List;

public class SubscribeFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ActionBar.OnItemSelectedListener {
	/**
	 * Page indices shared by the adapter's getItem switch and by callers of setCurrentPage.
	 * getCount returns TAB_NUM, so each index below it needs a case there.
	 */
	public static final int TAB_MYSUBS = 0;
	public static final int TAB_SUBCENTER = 1;
	private static final int TAB_NUM = 2;
	private ActionBar actionBar;
	private LinearLayoutForListView actionBarList;
	private Activity activity;
	private TabViewPager tabViewPager;
	/**
	 * Stays null until the first registration, which is why onPageSelected checks it.
	 */
	private List<FragmentPagerCheckedListener> pagerCheckedListeners;

	private TabPagerAdapter tabPagerAdapter;

	/**
	 * 检查当前tab标签栏是否被选中
	 * 
	 */
	public static interface FragmentPagerCheckedListener {
		/**
		 * 即标记tab标签某一项被选中
		 * 
		 */
		public void onChecked(int index);
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before the view is built, because onAttach runs before onCreateView and initViews
		// needs this Context for the bar adapter.
		this.activity = activity;

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mMain = inflater.inflate(R.layout.fragment_subscribe, container,
				false);
		initViews(mMain);
		return mMain;
	}

	/**
	 * Sets this fragment as listener on both buttons, the bar and the pager, then fills them.
	 * getChildFragmentManager makes the two pages children of this fragment rather than of the
	 * activity.
	 */
	private void initViews(View mMain) {

		mMain.findViewById(R.id.right_btn).setOnClickListener(this);
		mMain.findViewById(R.id.left_btn).setOnClickListener(this);
		actionBar = (ActionBar) mMain.findViewById(R.id.action_bar);
		actionBarList = (LinearLayoutForListView) mMain
				.findViewById(R.id.action_bar_list);
		actionBar.setOnItemSelectedListener(this);
		tabViewPager = (TabViewPager) mMain.findViewById(R.id.tab_viewpager);
		tabViewPager.setOnPageChangeListener(this);

		ArrayList<Channel> subChannels = BaseUtil.getSubTabChannels();

		ActionBarAdapter adpater = new ActionBarAdapter(activity, subChannels);
		actionBarList.setAdapter(adpater);
		tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		tabViewPager.setAdapter(tabPagerAdapter);
		// Marks the first bar item as current, to match the pager's starting page 0.
		actionBar.setCurrentPosition(0);
		actionBar.setActionBarItemResource(R.drawable.selector_web_tab_bg,
				R.drawable.selector_tab_text_color);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// Listeners run first, in the order they were added, and then the bar is updated. With no
		// listener registered, only the bar moves.
		if (pagerCheckedListeners != null) {
			for (FragmentPagerCheckedListener pagerCheckedListener : pagerCheckedListeners) {
				pagerCheckedListener.onChecked(position);
			}
		}
		actionBar.setCurrentPosition(position);
	}

	/**
	 * FragmentPagerAdapter calls getItem only when its manager has no fragment for that position,
	 * so each page is created once. An index outside the two TAB_ values yields null.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment = null;
			switch (arg0) {
			case TAB_MYSUBS:
				fragment = new MySubsFragment();
				break;
			case TAB_SUBCENTER:
				fragment = new SubCenterFragment();
				break;

			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TAB_NUM;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// The left button acts only when the host is a MainActivity; in any other activity it
			// does nothing.
			if (null != activity && activity instanceof MainActivity) {
				((MainActivity) activity).closeDragView();
			}
			break;
		case R.id.right_btn:
			startActivity(new Intent(activity,SearchSubsActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onSelected(int num) {
		// Bar-to-pager direction. When num differs from the current page, the pager then calls
		// onPageSelected, which sets the bar position again.
		tabViewPager.setCurrentItem(num);

	}

	@Override
	public void onReClick(int num) {

	}

	public void setCurrentPage(int pos) {
		tabViewPager.setCurrentItem(pos);
	}

	public int getCurrentPage() {
		return tabViewPager.getCurrentItem();
	}

	/**
	 * Appends rather than replaces. Each non-null call adds one more listener, a null is ignored,
	 * and the same listener added twice is notified twice.
	 */
	public void setPagerCheckedListener(
			FragmentPagerCheckedListener pagerCheckedListener) {
		if (pagerCheckedListener != null) {
			if (pagerCheckedListeners == null) {
				pagerCheckedListeners = new ArrayList<FragmentPagerCheckedListener>();
			}
			pagerCheckedListeners.add(pagerCheckedListener);
		}

	}

	/**
	 * Returns null for a null sub. Otherwise the news list holds exactly one News with the given
	 * title. Its time falls back to the current formatted time when time is null or empty, while
	 * ctime is always stamped with now, whatever time says.
	 */
	public static Subscribed subscribeToSubscribed(Subscribe sub, String title,
			String time) {

		if (sub == null) {
			return null;
		}
		Subscribed subed = new Subscribed();
		ArrayList<News> list = new ArrayList<News>();
		News news = new News();
		news.setT(title);
		if (!TextUtils.isEmpty(time)) {
			news.setP(time);

		} else {
			news.setP(BaseUtil.formatToFormatTime(System.currentTimeMillis()));
		}
		list.add(news);
		subed.setNews(list);
		subed.setDomain(sub.getDomain());
		subed.setImg(sub.getImg());
		subed.setIsSub(sub.getIsSub());
		subed.setLogo(sub.getLogo());
		subed.setName(sub.getName());
		subed.setSubnum(sub.getSubnum());
		subed.setSummary(sub.getSummary());
		subed.setCtime(BaseUtil.formatToFormatTime(System.currentTimeMillis()));
		return subed;
	}
}
