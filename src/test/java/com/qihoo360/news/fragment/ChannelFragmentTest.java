/*
 * Drives MainActivity under Robolectric against the Harness servers to check the ordinary channel
 * pages: switching tabs, pulling down to refresh, loading the next page at the end of the list,
 * showing the stored list when the servers are down, and showing the reload view and the retry
 * footer after failures. Each test starts from a fresh install, starts or stops the servers, and
 * builds the activity. The static helpers then click a tab and find that channel's BaseFragment by
 * channel id among MainFrgment's child fragments. They poll with Harness.waitFor until the page's
 * views reach the awaited state. RecommendFragmentTest reuses page, scrollToEnd, titles and
 * waitForList through static imports.
 */
package com.qihoo360.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import replacement.Servers;

/** The ordinary channels of the main screen (ChannelFragment), reached by their tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelFragmentTest {

    /** Each test is a fresh install. */
    @Before
    public void freshDatabase() {
        Harness.freshInstall();
    }

    @Test
    public void switchingTabShowsTheChannelsNews() throws Exception {
        Servers servers = Harness.startServers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // openTab returns only once the loading view is gone and at least one titled row is laid
        // out, so the assertions below see a loaded page.
        ListView list = openTab(activity, "国内", "domestic");

        List<String> shown = titles(list);
        assertTrue(shown.size() > 2);
        // Only the rows that fit on screen are laid out, so they are compared with a prefix of the
        // server's domestic titles of the same length. For example, 6 rows on screen are checked
        // against the first 6 server titles.
        assertEquals(serverTitles(servers, "domestic").subList(0, shown.size()), shown);
        // Ties the shown rows to a list request made with c=domestic.
        assertTrue(requested(servers, "c", "domestic"));
    }

    @Test
    public void pullingDownBringsNewerNews() throws Exception {
        Servers servers = Harness.startServers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = openTab(activity, "社会", "social");
        // The top title before the pull, kept so the wait below can tell when the refresh has
        // changed the first row.
        final String before = titles(list).get(0);
        // The test expects this added item at the top once the refresh has answered.
        servers.news.addNews("social", "街头快闪合唱引来市民驻足", "一支合唱团在商场门口唱起老歌。");

        // The gesture is dispatched to the list's parent, not to the list itself.
        View pull = (View) list.getParent();
        float x = pull.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // Press at y=50, a small move to 90, a drag to 600, then release, with 20 ms between
        // events: 550 pixels in all from press to release.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 90, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 600, 0));

        // The refresh answers asynchronously, so the test polls until the first row's title
        // differs from the one recorded before.
        Harness.waitFor("the newer news", new Callable<Boolean>() {
            public Boolean call() {
                return !titles(list).get(0).equals(before);
            }
        });
        // The new item heads the list and the former top row moves down by one, so the refresh
        // added rows in front of the old ones.
        assertEquals("街头快闪合唱引来市民驻足", titles(list).get(0));
        assertEquals(before, titles(list).get(1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Servers servers = Harness.startServers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = openTab(activity, "国内", "domestic");
        List<String> all = serverTitles(servers, "domestic");
        // The row count after the first page, used as the threshold for the growth check. It must
        // be below the server's count, or there would be no next page.
        final int first = list.getAdapter().getCount();
        assertTrue(first < all.size());

        // scrollToEnd reports the list as resting on its last row, which starts the next-page
        // load.
        scrollToEnd(list);
        Harness.waitFor("the next page", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > first;
            }
        });

        // Scrolls again so the rows on screen are the last rows of the grown adapter.
        scrollToEnd(list);
        List<String> shown = titles(list);
        // The rows on screen must be the tail of the server's domestic list. For example, with 30
        // server items and 7 rows shown, they are items 23 to 29. This expects the second page to
        // end at the server's last item.
        assertEquals(all.subList(all.size() - shown.size(), all.size()), shown);
        // The next-page request carried down=1.
        assertTrue(requested(servers, "down", "1"));
    }

    @Test
    public void reopenedWithoutNetworkShowsTheStoredList() throws Exception {
        Harness.startServers();
        // The controller is kept so the first activity can go through pause, stop and destroy
        // before the second one is built.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> shown = titles(openTab(first.get(), "国内", "domestic"));
        first.pause().stop().destroy();
        // With the servers stopped, none of the rows shown by the second activity can come from
        // them.
        Servers.stop();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openTab(activity, "国内", "domestic");

        assertEquals(shown, titles(list));
    }

    @Test
    public void failedOrEmptyAnswerShowsReloadAndTappingLoadsAgain() throws Exception {
        // The servers are down from the start, so the first loads fail.
        Servers.stop();
        // the reader added 汽车 in the channel manager; the server has no car news yet
        Context context = RuntimeEnvironment.getApplication();
        // Appends a car channel to the checked channels and saves them under dChannels before the
        // activity is built, so the main screen gets a 汽车 tab.
        ArrayList<Channel> channels = BaseUtil.getCheckedChannels(context);
        channels.add(new Channel("汽车", "car", 0));
        SharePreferenceUtil.saveJson(context, "dChannels", new Gson().toJson(channels));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // openFailing waits until the automatic tries are over, so the reload view is still
        // visible when it is clicked.
        View reload = openFailing(activity, "国内", "domestic");
        Servers servers = Harness.startServers();
        reload.performClick();
        ListView list = waitForList(activity, "domestic");
        // A successful load hides the reload view.
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(serverTitles(servers, "domestic").get(0), titles(list).get(0));

        // The servers are running now but hold no car news. This reload view therefore follows an
        // empty answer, not a failed one.
        reload = openFailing(activity, "汽车", "car");
        servers.news.addNews("car", "新款家用轿车上市", "起售价不到十万元。");
        reload.performClick();
        list = waitForList(activity, "car");
        // The single added item must be the whole list.
        assertEquals(Arrays.asList("新款家用轿车上市"), titles(list));
    }

    @Test
    public void failedNextPageShowsRetryFooterAndTappingLoadsIt() throws Exception {
        Harness.startServers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = openTab(activity, "国内", "domestic");
        // The row count after the first page, the threshold that shows the retried page arrived.
        final int first = list.getAdapter().getCount();
        // Stopping the servers only now makes only the next-page request fail.
        Servers.stop();

        scrollToEnd(list);
        // The failure shows as text in the list's last child, the footer row.
        Harness.waitFor("the failed footer", new Callable<Boolean>() {
            public Boolean call() {
                return Harness.texts(list.getChildAt(list.getChildCount() - 1)).contains("加载失败，点击重试");
            }
        });

        Harness.startServers();
        // With the servers back, clicking the footer retries the page. Growth past the first count
        // shows that it loaded.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Harness.waitFor("the next page", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > first;
            }
        });
    }

    /**
     * Clicks the channel's tab and waits until the page offers the reload view, once the tries the switch starts
     * are over (the page and MainFrgment each post one, 300 and 600 ms later).
     */
    static View openFailing(final MainActivity activity, String title, final String channelId) {
        tab(activity, title).performClick();
        // The wait also requires more than 2000 ms after this moment. That margin outlasts both
        // posted tries, so a reload view seen between tries is not taken.
        final long clicked = SystemClock.uptimeMillis();
        Harness.waitFor("the reload view of " + channelId, new Callable<Boolean>() {
            public Boolean call() {
                BaseFragment page = page(activity, channelId);
                return page != null && page.getView() != null && SystemClock.uptimeMillis() - clicked > 2000
                        && page.getView().findViewById(R.id.reload).getVisibility() == View.VISIBLE;
            }
        });
        // The same lookup as the last poll, done again to hand back the view.
        return page(activity, channelId).getView().findViewById(R.id.reload);
    }

    /** Clicks the channel's tab and waits until its list shows news. */
    static ListView openTab(MainActivity activity, String title, String channelId) {
        tab(activity, title).performClick();
        return waitForList(activity, channelId);
    }

    /**
     * Requires both the loading view gone and at least one titled row, so a page that stopped
     * loading without news keeps the wait going. Returns the page's news list.
     */
    static ListView waitForList(final MainActivity activity, final String channelId) {
        Harness.waitFor("channel " + channelId, new Callable<Boolean>() {
            public Boolean call() {
                BaseFragment page = page(activity, channelId);
                View view = page == null ? null : page.getView();
                return view != null && view.findViewById(R.id.loading_view).getVisibility() == View.GONE
                        && titles((ListView) view.findViewById(R.id.news_list)).size() > 0;
            }
        });
        return (ListView) page(activity, channelId).getView().findViewById(R.id.news_list);
    }

    /**
     * Matches the exact text of each child of action_bar_list, with each child cast to TextView. A
     * missing title fails the test.
     */
    static TextView tab(MainActivity activity, String title) {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.action_bar_list);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            if (title.equals(tab.getText().toString())) {
                return tab;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /**
     * Looks up MainFrgment's child fragments for the BaseFragment whose channel id equals
     * channelId. Returns null when the list is null or no such page is made yet, so callers poll
     * it. The recommend page uses the empty id.
     */
    static BaseFragment page(MainActivity activity, String channelId) {
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        List<Fragment> pages = main.getChildFragmentManager().getFragments();
        if (pages != null) {
            for (Fragment f : pages) {
                if (f instanceof BaseFragment && channelId.equals(((BaseFragment) f).getChannelId())) {
                    return (BaseFragment) f;
                }
            }
        }
        return null;
    }

    /** Shows the list's last row and tells its scroll listener that the list came to rest there. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        // Runs the main looper for 50 ms so the selection is laid out before the listener is told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The registered listener is read by reflection and called directly with
        // SCROLL_STATE_IDLE, which stands in for a real fling coming to rest.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The news titles of the rows on the screen. */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.news_title);
            if (title != null) {
                out.add(((TextView) title).getText().toString());
            }
        }
        return out;
    }

    /**
     * The titles of the server's news for a channel, from each item's t field, in the server's
     * order.
     */
    static List<String> serverTitles(Servers servers, String channel) {
        List<String> out = new ArrayList<String>();
        for (JsonObject n : servers.news.channelNews(channel, "")) {
            out.add(n.get("t").getAsString());
        }
        return out;
    }

    /**
     * True if any request to the youlike path carried key equal to value. For example,
     * requested(servers, "down", "1") matches a request with down=1.
     */
    static boolean requested(Servers servers, String key, String value) {
        for (Map<String, String> p : servers.requests("jk.news.test/youlike")) {
            if (value.equals(p.get(key))) {
                return true;
            }
        }
        return false;
    }

}
