/*
 * Starts the main screen against the servers as a fresh install and checks what first appears. The
 * application singleton must be Robolectric's application object. There must be one channel tab
 * per entry of the CHANNELS manifest meta-data, in a fixed order. The news rows must match, in
 * order, the first channel the news server returns, skipping list children that have no title
 * view.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.JsonObject;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;

import replacement.Servers;

/** The start: the application and the main screen come up and show the first channel from the news server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /** Each test is a fresh install. */
    @Before
    public void freshDatabase() {
        Harness.freshInstall();
    }

    @Test
    public void startShowsTheChannelTabsAndTheRecommendedNews() throws Exception {
        Servers servers = Harness.startServers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.main_viewpager).findViewById(R.id.news_list);
        // The list fills asynchronously, and more than two adapter items is taken as the first
        // channel having arrived. settle then lets the remaining work finish before any views are
        // read.
        Harness.waitUntil("the first channel", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        Harness.settle();

        // Application.getInstance must return the same object that Robolectric created as the
        // application.
        assertSame(RuntimeEnvironment.getApplication(), Application.getInstance());

        String channels = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("CHANNELS");
        List<String> tabs = Harness.texts(activity.findViewById(R.id.action_bar_list));
        // The tab count must follow the comma-separated CHANNELS value. For example, eleven
        // entries give eleven tabs, which the next assertion lists by name.
        assertEquals(channels.split(",").length, tabs.size());
        assertEquals(Arrays.asList("推荐", "榜单", "北京", "段子", "图集", "专题", "国内", "国际", "社会", "体育", "科技头条"),
                tabs);

        List<JsonObject> news = servers.news.channelNews("", "");
        int row = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.news_title);
            if (title != null) {
                String shown = ((TextView) title).getText().toString();
                // Only the ending of each shown title must equal the server's "t" field. row
                // advances only for children that have a title view, and more than two rows must
                // match.
                assertTrue(shown, shown.endsWith(news.get(row++).get("t").getAsString()));
            }
        }
        assertTrue(row > 2);
    }
}
