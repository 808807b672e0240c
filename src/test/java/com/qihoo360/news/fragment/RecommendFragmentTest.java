/*
 * Checks the recommend channel, whose page has the empty channel id, using ChannelFragmentTest's
 * static helpers. A start with the servers down ends on the reload view, and a tap once the
 * servers are back loads the list. Scrolling to the end loads a second page. Each test starts from
 * a fresh install.
 */
package com.qihoo360.news.fragment;

import static com.qihoo360.news.fragment.ChannelFragmentTest.page;
import static com.qihoo360.news.fragment.ChannelFragmentTest.scrollToEnd;
import static com.qihoo360.news.fragment.ChannelFragmentTest.titles;
import static com.qihoo360.news.fragment.ChannelFragmentTest.waitForList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.JsonObject;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import replacement.Servers;

/** The first channel of the main screen (推荐). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendFragmentTest {

    /** Each test is a fresh install. */
    @Before
    public void freshDatabase() {
        Harness.freshInstall();
    }

    @Test
    public void startWithoutAnswerShowsReloadAndTappingLoads() throws Exception {
        Servers.stop();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the page refuses refreshes less than 3 s after the last one ("亲，刷得好快"): the start tried twice
        Harness.waitFor("the reload view, 3 s after the last try", new Callable<Boolean>() {
            public Boolean call() {
                BaseFragment page = page(activity, "");
                // The wait also needs more than 3000 ms since the stored refresh time, so the
                // reload tap below is not refused as too quick.
                return page != null && page.getView().findViewById(R.id.reload).getVisibility() == View.VISIBLE
                        && System.currentTimeMillis() - SharePreferenceUtil.getRefreshTime(activity, "") > 3000;
            }
        });

        Servers servers = Harness.startServers();
        // The servers are started before the tap, so this load succeeds.
        page(activity, "").getView().findViewById(R.id.reload).performClick();
        ListView list = waitForList(activity, "");
        // The first row must be the server's first recommend item.
        assertEquals(servers.news.channelNews("", "").get(0).get("t").getAsString(), titles(list).get(0));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Servers servers = Harness.startServers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = waitForList(activity, "");
        // The row count after the first page, the threshold for the growth check.
        final int first = list.getAdapter().getCount();

        scrollToEnd(list);
        Harness.waitFor("the next page", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > first;
            }
        });

        scrollToEnd(list);
        List<String> next = new ArrayList<String>();
        // The second page is expected to hold server items 20 to 39. The rows on screen after the
        // second scroll must be the tail of that slice. For example, 7 rows match items 33 to 39.
        for (JsonObject n : servers.news.channelNews("", "").subList(20, 40)) {
            next.add(n.get("t").getAsString());
        }
        List<String> shown = titles(list);
        assertEquals(next.subList(next.size() - shown.size(), next.size()), shown);
    }
}
