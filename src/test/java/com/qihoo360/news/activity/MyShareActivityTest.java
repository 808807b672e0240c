/*
 * Stores two news items on the phone under both the "share" and "tongzhi" channels, each with a
 * comment count of "0". It then checks the personal-centre counter, the share list and the
 * notification list. After the lists load, the stored counts read "2" and "12" instead of "0".
 * Items get rising times, so 1003 is newest and leads both lists. Tapping an item starts a screen
 * that carries that news as the "news" extra.
 */
package com.qihoo360.news.activity;

import static com.qihoo360.news.CommentsHarness.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qihoo360.news.CommentsHarness;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.model.News;

import replacement.Servers;

/** My shares (MyShareActivity) and notifications (TongZhiListActivity): news kept on the phone, server counts. */
@RunWith(RobolectricTestRunner.class)
public class MyShareActivityTest {

    @Test
    public void listSharedAndPushedNewsWithServerCounts() {
        Servers servers = Harness.startServers();
        CommentsHarness.loginWeibo();
        long now = System.currentTimeMillis();
        NewsDao<News> phone = new NewsDao<News>(RuntimeEnvironment.getApplication());
        // Both channels are cleared first so only the four entries added below exist, which makes
        // the share counter read 2.
        phone.remove("channelID", "share");
        phone.remove("channelID", "tongzhi");
        for (String nid : new String[] {"1001", "1003"}) {
            for (String channel : new String[] {"share", "tongzhi"}) {
                News news = CommentsHarness.news(servers, nid);
                news.setCmt_cnt("0");
                // now += 1000 gives each entry a later time than the last, in this order:
                // 1001/share, 1001/tongzhi, 1003/share, 1003/tongzhi.
                CommentsHarness.keep(news, channel, now += 1000);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View pane = CommentsHarness.personalCentre(main);
        Harness.waitUntil("the share counter", new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(CommentsHarness.text(pane.findViewById(R.id.tv_share_count)));
            }
        });
        MyShareActivity shares = CommentsHarness.open(main, R.id.pc_share, MyShareActivity.class);
        ListView list = (ListView) shares.findViewById(R.id.news_list);
        // Waits for three list rows: the two news rows plus one more.
        CommentsHarness.waitForRows(list, 2 + 1);
        assertTrue(row(list, 0).contains("微博读者") && row(list, 0).contains("北京地铁新线开通试运营 沿线居民出行更便捷"));
        assertTrue(row(list, 1).contains("国务院部署进一步做好稳增长工作"));
        // Reads the stored shares by timeOder. Index 0 is 1003, whose count is now "2", and index
        // 1 is 1001, whose count is now "12".
        List<News> kept = phone.query(News.class, "share", 0, 10, "timeOder");
        assertEquals("2", kept.get(0).getCmt_cnt());
        assertEquals("12", kept.get(1).getCmt_cnt());
        list.getChildAt(0).findViewById(R.id.lay_item).performClick();
        Intent opened = shadowOf(shares).getNextStartedActivity();
        assertEquals(CommentsHarness.url("1003"), ((News) opened.getSerializableExtra("news")).getU());

        TongZhiListActivity notices = CommentsHarness.open(main, R.id.pc_tishi, TongZhiListActivity.class);
        list = (ListView) notices.findViewById(R.id.tongzhi_lv);
        // One leading row, whose first text is checked next, comes before the two notices, hence 1
        // + 2.
        CommentsHarness.waitForRows(list, 1 + 2);
        assertEquals("今天", row(list, 0).get(0));
        assertTrue(row(list, 1).contains("北京地铁新线开通试运营 沿线居民出行更便捷") && row(list, 1).contains("2"));
        assertTrue(row(list, 2).contains("国务院部署进一步做好稳增长工作") && row(list, 2).contains("12"));
        // The third child is the older notice, 1001, and tapping it opens News_Web_Activity.
        list.getChildAt(2).performClick();
        opened = shadowOf(notices).getNextStartedActivity();
        assertEquals(News_Web_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(CommentsHarness.url("1001"), ((News) opened.getSerializableExtra("news")).getU());
    }
}
