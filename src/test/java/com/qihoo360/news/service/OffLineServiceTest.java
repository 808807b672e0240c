/*
 * Tests offline download: channels are chosen in the offline manager, the personal centre's
 * offline row confirms and starts OffLineService, and a progress zone stays visible until it
 * finishes. An article counts as saved when the stored result for its url contains its title.
 * Requests to the fake youlike endpoint show which channels were fetched. A second test stops the
 * download midway and checks that a later channel was never saved.
 */
package com.qihoo360.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.qihoo360.news.Device;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.activity.OfflineManageActivity;
import com.qihoo360.news.utils.BaseUtil;

import replacement.Servers;

/** Offline download: channels chosen in 离线管理, started and stopped from the personal centre's offline row. */
@RunWith(RobolectricTestRunner.class)
public class OffLineServiceTest {

    /**
     * Looks up the stored result by the article's url and checks that it contains the article's
     * title.
     */
    static boolean saved(MainActivity main, JsonObject news) {
        return BaseUtil.getNewsStringResult(main, news.get("u").getAsString()).contains(news.get("t").getAsString());
    }

    @Test
    public void downloadChosenChannels() {
        Device.sdCard();
        Servers s = Harness.startServers();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<OfflineManageActivity> manage = Device.open(Device.openSettings(main), R.id.tv_offline_mgr,
                OfflineManageActivity.class);
        ListView rows = (ListView) manage.get().findViewById(R.id.offline_channels_listview);
        Harness.settle();
        // 推荐 stays on; of the default channels (ticked) keep 社会 (5) and 体育 (7)
        for (int i : new int[] {1, 3, 4, 6, 8, 9}) {
            rows.getChildAt(i).performClick();
        }
        manage.pause();

        // Earlier requests are cleared so the youlike log below holds only the download's
        // requests.
        s.clearRequests();
        main.findViewById(R.id.pc_offline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Intent start = shadowOf(main).getNextStartedService();
        final View zone = main.findViewById(R.id.offline_zone);
        assertEquals(View.VISIBLE, zone.getVisibility());
        // The recorded intent is handed to a service built by hand, since Robolectric does not
        // start it.
        ServiceController<OffLineService> service = Robolectric.buildService(OffLineService.class, start).create()
                .startCommand(0, 1);
        Harness.waitFor("the offline download", new Callable<Boolean>() {
            public Boolean call() {
                return zone.getVisibility() == View.INVISIBLE;
            }
        });
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(Harness.texts(main.findViewById(R.id.main_viewpager)).contains("离线下载已完成"));

        List<String> channels = new ArrayList<String>();
        for (Map<String, String> r : s.requests("jk.news.test/youlike")) {
            // Each download request carries offline_sid "1"; the channel is its c parameter,
            // absent for 推荐, which gives the leading null.
            assertEquals("1", r.get("offline_sid"));
            channels.add(r.get("c"));
        }
        assertEquals("[null, social, sport]", channels.toString());
        List<JsonObject> news = s.news.channelNews("social", "");
        news.addAll(s.news.channelNews("sport", ""));
        for (JsonObject n : news) {
            // articles with their own web page (wurl) have no detail to keep
            assertEquals(n.get("u").getAsString(), !n.has("wurl"), saved(main, n));
        }
        ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBar);
        assertEquals(60, bar.getMax());
        // Progress must cover at least the social and sport articles checked above without passing
        // the bar's maximum of 60.
        assertTrue(bar.getProgress() >= news.size() && bar.getProgress() <= 60);
        int sport = s.news.channelNews("sport", "").size();
        String text = ((TextView) main.findViewById(R.id.offline_text)).getText().toString();
        // Sport is fetched last, so the text ends with its article count, for example "/12" for 12
        // sport articles.
        assertTrue(text, text.startsWith("正在加载体育") && text.endsWith("/" + sport));
    }

    @Test
    public void stopping() {
        Device.sdCard();
        Servers s = Harness.startServers();
        Device.onWifi();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pc_offline).performClick();
        ServiceController<OffLineService> service = Robolectric.buildService(OffLineService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        main.findViewById(R.id.stop_offline_btn).performClick();
        TextView text = (TextView) main.findViewById(R.id.offline_text);
        assertEquals("正在关闭离线下载...", text.getText().toString());
        Intent stop = shadowOf(main).getNextStartedService();
        // The stop intent is marked by a type extra of 1; without the extra getIntExtra returns 0
        // and the check fails.
        assertEquals(1, stop.getIntExtra("type", 0));
        // The stop intent goes to the same service instance, with start id 2.
        service.withIntent(stop).startCommand(0, 2);
        final View zone = main.findViewById(R.id.offline_zone);
        Harness.waitFor("the download to stop", new Callable<Boolean>() {
            public Boolean call() {
                return zone.getVisibility() == View.INVISIBLE;
            }
        });
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // the last of the default channels (科技) was never reached
        List<JsonObject> science = s.news.channelNews("science", "");
        assertFalse(saved(main, science.get(science.size() - 1)));
    }
}
