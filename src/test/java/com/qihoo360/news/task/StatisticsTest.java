/*
 * Checks statistics pixels sent to the fake dd server: the session duration when the app goes to
 * the background, an event when favourites is tapped, and an article click and a dislike. pixel
 * waits for the n-th pixel request and asserts the parameters every pixel carries, and each test
 * then checks the fields of its own kind. Requests are cleared before the action under test, so
 * its pixel is the first one counted.
 */
package com.qihoo360.news.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.qihoo360.news.Device;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.GeneralSettingsActivity;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.News;

import replacement.Servers;

/** Statistics: session time, events and clicks reach the dd pixel (dd.news.test/so/click.gif). */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /** Waits for the n-th pixel request and checks the parameters every pixel carries. */
    static Map<String, String> pixel(Servers s, int n) {
        // The n-th request is index n - 1 of the list Device.requests returns for n.
        Map<String, String> r = Device.requests(s, "dd.news.test/so/click.gif", n).get(n - 1);
        assertEquals("n", r.get("p"));
        // The guid is split over the f, a and k parameters, and joined in that order they must
        // equal it.
        assertEquals(UriUtil.getGuid(RuntimeEnvironment.getApplication()), r.get("f") + r.get("a") + r.get("k"));
        // The timestamp must lie within a minute of the test's clock.
        assertTrue(Math.abs(Long.parseLong(r.get("t")) - System.currentTimeMillis()) < 60000);
        assertEquals("1.0.0", r.get("_cv"));
        assertEquals("newsreader", r.get("apid"));
        return r;
    }

    @Test
    public void sessionTime() throws Exception {
        Servers s = Harness.startServers();
        long start = System.currentTimeMillis();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Together with the second 50 ms sleep, this makes the reported duration at least 100.
        Thread.sleep(50);
        // going to another screen of the app is not leaving it
        main.get().findViewById(R.id.pc_setting).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped while settings starts, as when moving between
        // screens, which must send no pixel.
        main.pause();
        ActivityController<GeneralSettingsActivity> settings = Robolectric
                .buildActivity(GeneralSettingsActivity.class, intent).setup();
        main.stop();
        Thread.sleep(50);
        Harness.settle();
        assertTrue(s.requests("dd.news.test/so/click.gif").isEmpty());

        // leaving the app sends the time spent on both screens
        settings.pause().stop();
        Map<String, String> r = pixel(s, 1);
        assertEquals("D565D8B822899494", r.get("u"));
        long duration = Long.parseLong(r.get("duration"));
        // The duration must also not exceed the time elapsed since the test started.
        assertTrue(duration + " ms", duration >= 100 && duration <= System.currentTimeMillis() - start);
    }

    @Test
    public void events() {
        Servers s = Harness.startServers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.settle();
        // Start-up pixels are cleared after settling, so the favourites event is pixel 1.
        s.clearRequests();
        main.findViewById(R.id.pc_favor).performClick();
        Map<String, String> r = pixel(s, 1);
        assertEquals("YOUR_EVENT_APP_KEY", r.get("u"));
        assertEquals("personal_shoucang", r.get("event"));
    }

    @Test
    public void clicks() {
        Servers s = Harness.startServers();
        MainActivity main = Device.loadMain();
        ListView list = Device.newsList(main);
        s.clearRequests();

        // opening an article (the first plain one of the list): the click is counted once its page is shown
        View row = null;
        Intent intent = null;
        News news = null;
        // Takes the first list item whose click opens News_Web_Activity for news without a wurl;
        // clicks on earlier rows also consume their started activities.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (list.getChildAt(i).getId() == R.id.news_list_item) {
                list.getChildAt(i).performClick();
                intent = shadowOf(main).getNextStartedActivity();
                news = (News) intent.getSerializableExtra("news");
                if (News_Web_Activity.class.getName().equals(intent.getComponent().getClassName())
                        && news.getWurl() == null) {
                    row = list.getChildAt(i);
                }
            }
        }
        News_Web_Activity article = Robolectric.buildActivity(News_Web_Activity.class, intent).setup().get();
        // The article's WebView is the first child of its container.
        final WebView web = (WebView) ((ViewGroup) article.findViewById(R.id.container)).getChildAt(0);
        Harness.waitFor("the article page", new Callable<Boolean>() {
            public Boolean call() {
                return "file:///android_asset/index.html".equals(shadowOf(web).getLastLoadedUrl());
            }
        });
        // the WebView reports the page as loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        Map<String, String> r = pixel(s, 1);
        assertEquals("YOUR_STAT_APP_ID", r.get("u"));
        assertEquals(news.getU(), r.get("link"));
        assertEquals(news.getA(), r.get("nt"));
        assertEquals("toutiao", r.get("c_c"));
        assertEquals(news.getC(), r.get("c"));
        assertEquals(news.getT(), r.get("title"));

        // 不感兴趣 on a row of the list
        row.findViewById(R.id.news_dislike).performClick();
        // Clicking the popup's content view chooses 不感兴趣 for that row.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        r = pixel(s, 2);
        // The dislike pixel reuses the link field with a "dislike:" prefix before the article url.
        assertEquals("dislike:" + news.getU(), r.get("link"));
        assertEquals(news.getA(), r.get("nt"));
    }
}
