/*
 * Hosts two tabs in a ViewPager, "my subscriptions" and the subscription center, with an ActionBar
 * strip kept in step in both directions. Picking a strip item moves the pager; a page change
 * updates the strip and tells every registered FragmentPagerCheckedListener. The left button
 * closes the screen, the right button opens SearchSubsActivity, and onResume applies the night
 * overlay. It also offers the same Subscribe-to-Subscribed conversion as SubCenterActivity.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.news.R;
import com.qihoo360.news.adpter.ActionBarAdapter;
import com.qihoo360.news.fragment.MySubsFragment;
import com.qihoo360.news.fragment.SubCenterFragment;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.model.Subscribed;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.ActionBar;
import com.qihoo360.news.widget.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.List;

/**
 * SubscriberActivity.
 *
 * 订阅号页面：
 *
 * <ul>
 * <li>我的订阅</li>
 * <li>订阅中心</li>
 * <li>搜索订阅号</li>
 * </ul>
 */
public class SubscriberActivity extends BaseActivity implements View.OnClickListener,
    ViewPager.OnPageChangeListener, ActionBar.OnItemSelectedListener {
  /**
   * Must match the cases in getItem: a count of 2 covers TAB_MYSUBS (0) and TAB_SUBCENTER (1).
   */
  private static final int TAB_NUM = 2;
  public static final int TAB_MYSUBS = 0;
  public static final int TAB_SUBCENTER = 1;

  private ActionBar actionBar;
  private LinearLayoutForListView actionBarList;
  private ViewPager tabViewPager;

  private TabPagerAdapter tabPagerAdapter;

  /**
   * Created on the first registration, so it stays null until then; onPageSelected checks for
   * that.
   */
  private List<FragmentPagerCheckedListener> pagerCheckedListeners;

  /**
   * Night overlay; found in initViews, which onCreate runs before onResume uses it.
   */
  private View mengceng;

  /**
   * FragmentPagerCheckedListener
   */
  public interface FragmentPagerCheckedListener {
    /**
     * ViewPager子View选中时的回调方法.
     *
     * @param position 当前选中子View所在的index
     */
    void onChecked(int position);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_subscribe);

    initViews();
  }

  private void initViews() {
    findViewById(R.id.right_btn).setOnClickListener(this);
    findViewById(R.id.left_btn).setOnClickListener(this);
    actionBar = (ActionBar) findViewById(R.id.action_bar);
    actionBarList = (LinearLayoutForListView) findViewById(R.id.action_bar_list);

    actionBar.setOnItemSelectedListener(this);

    tabViewPager = (ViewPager) findViewById(R.id.tab_viewpager);
    tabViewPager.setOnPageChangeListener(this);

    // Strip labels are matched to pager pages by index, so their order must follow TAB_MYSUBS and
    // TAB_SUBCENTER.
    ArrayList<Channel> subChannels = BaseUtil.getSubTabChannels();
    ActionBarAdapter adpater = new ActionBarAdapter(this, subChannels);
    actionBarList.setAdapter(adpater);

    // 设置ViewPager
    tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
    tabViewPager.setAdapter(tabPagerAdapter);

    // Marks strip item 0 so the strip matches the pager's first page.
    actionBar.setCurrentPosition(0);
    actionBar.setActionBarItemResource(R.drawable.selector_web_tab_bg, R.drawable.selector_tab_text_color);
    mengceng = findViewById(R.id.mengceng_night);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Nothing to do.
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Nothing to do.
  }

  @Override
  public void onPageSelected(int position) {
    // Listeners hear the new position before the strip is updated.
    if (pagerCheckedListeners != null) {
      for (FragmentPagerCheckedListener l : pagerCheckedListeners) {
        l.onChecked(position);
      }
    }
    actionBar.setCurrentPosition(position);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.left_btn:
      finish();
      break;
    case R.id.right_btn:
      Intent i = new Intent(this, SearchSubsActivity.class);
      startActivity(i);
      break;
    default:
      break;
    }

  }

  @Override
  public void onSelected(int position) {
    // Moving the pager leads to onPageSelected, which sets the strip position to this same value.
    tabViewPager.setCurrentItem(position);
  }

  @Override
  public void onReClick(int position) {
    // Nothing to do

  }

  /**
   * 选中某个Tab页.
   *
   * @param pos Tab的index
   */
  public void setCurrentPage(int pos) {
    tabViewPager.setCurrentItem(pos);
  }

  /**
   * 获取当前选中的Tab页.
   *
   * @return Tab的index
   */
  public int getCurrentPage() {
    return tabViewPager.getCurrentItem();
  }

  /**
   * FragmentPagerAdapter asks getItem only for pages it has not created yet, so each tab fragment
   * is built on first need.
   */
  class TabPagerAdapter extends FragmentPagerAdapter {
    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      switch (position) {
      case TAB_MYSUBS:
        fragment = new MySubsFragment();
        break;
      case TAB_SUBCENTER:
        fragment = new SubCenterFragment();
        break;
      // Any position other than 0 or 1 yields null; getCount keeps the pager within that range.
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

  /**
   * A null listener is ignored; duplicates are kept and each copy is called, and nothing is ever
   * removed.
   */
  public void setPagerCheckedListener(FragmentPagerCheckedListener listener) {
    if (null != listener) {
      if (null == pagerCheckedListeners) {
        pagerCheckedListeners = new ArrayList<FragmentPagerCheckedListener>();
      }
      pagerCheckedListeners.add(listener);
    }
  }
  /**
   * 用于把Subscribe转换成Subscribed。
   *
   * @param sub
   * @param title
   * @param time
   * @return
   */
  public static Subscribed subscribeToSubscribed(final Subscribe sub, final String title, final String time) {
    if (null == sub) {
      return null;
    }
    Subscribed subed = new Subscribed();

    final ArrayList<News> list = new ArrayList<News>();
    News news = new News();
    news.setT(title);
    // A null or empty time is replaced by the current formatted time, as in SubCenterActivity's
    // version.
    if (!TextUtils.isEmpty(time)) {
      news.setP(time);
    } else { // 没有发布时间，则用当前的时间作为新鲜时间显示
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
    // ctime is always the current time, even when a publish time was given.
    subed.setCtime(BaseUtil.formatToFormatTime(System.currentTimeMillis()));

    return subed;

  }

  @Override
  protected void onResume() {
    super.onResume();
    switchNightMode();
  }

  private void switchNightMode() {
    boolean isNight = SharePreferenceUtil.isNightmMode(this);
    // The overlay is removed from layout when night mode is off.
    if (isNight) {
      mengceng.setVisibility(View.VISIBLE);
    } else {
      mengceng.setVisibility(View.GONE);
    }

  }
}
