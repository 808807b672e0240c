/*
 * Tests the page of one subscription account, reached as the app reaches it from the subscription
 * centre or from my subscriptions, against the fake servers. articles waits until a given number
 * of article titles are shown. open taps one and returns the intent started for the article
 * screen. The first test pages through the articles, toggles following, and follows an article to
 * its request on the news server. The second saves the page after an article is read and reopens
 * it with the servers stopped.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.model.News;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.Constants;

import replacement.Servers;

/**
 * The tall screen keeps more rows laid out, which the checks rely on because Subs.column and
 * Subs.row read only the list's child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SpecificSubActivityTest {
    private static final String FIRST = "科学家发现新型超导材料";

    private static ListView articles(Activity page, final int count) {
        final ListView list = (ListView) page.findViewById(R.id.news_list);
        // Requires exactly count shown titles, so a list with more titles than expected does not
        // satisfy the wait either.
        Harness.waitFor(count + " articles", new Callable<Boolean>() {
            public Boolean call() {
                return Subs.column(list, R.id.news_title).size() == count;
            }
        });
        return list;
    }

    /** Taps an article of the page; returns the Intent the page started for the article screen's result. */
    private static Intent open(Activity page, ListView list, String title) {
        Subs.row(list, R.id.news_title, title).performClick();
        // The article screen is started for a result with request code 9, which is how the second
        // test hands the read article back to the page.
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(News_Web_Activity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(9, opened.requestCode);
        return opened.intent;
    }

    @Test
    public void articlesPageByPageSubscribingAndARowOpensTheArticle() {
        final Servers servers = Harness.startServers();
        Subs.loginWeibo(true);
        SubCenterActivity center = Subs.openSubCenter(Subs.openMySubs());
        ListView accounts = Subs.choose(center.getWindow().getDecorView(), 2, "科技讯", "数码前线", "极客公园");
        Subs.row(accounts, R.id.tv_sub_name, "科技讯").performClick();
        SpecificSubActivity page = Subs.follow(center, SpecificSubActivity.class);
        ListView list = articles(page, 10);
        assertEquals(Arrays.asList("科技讯", "科学发现与前沿科技，一手掌握。"),
                Arrays.asList(((TextView) page.findViewById(R.id.tv_sub_name)).getText().toString(),
                        ((TextView) page.findViewById(R.id.tv_sub_summary)).getText().toString()));
        assertEquals(FIRST, Subs.column(list, R.id.news_title).get(0));
        // Reporting an idle scroll state loads the next page: the list grows from 10 to 14 titles,
        // and the set check shows no title repeats across the two pages.
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        List<String> titles = Subs.column(articles(page, 14), R.id.news_title);
        assertEquals("青少年科技创新大赛落幕", titles.get(13));
        assertEquals(14, new java.util.HashSet<String>(titles).size());

        // One button both subscribes and unsubscribes; after each press the toast, its image and
        // the server's subscriptions for type 1 and the Weibo user all switch together.
        View follow = page.findViewById(R.id.btn_sub);
        follow.performClick();
        Subs.toast("订阅成功");
        assertEquals(R.drawable.sub_cancel, Subs.image(follow));
        assertEquals(Arrays.asList("kejixun"), servers.news.subscriptions(1, Subs.WB_UID));
        follow.performClick();
        Subs.toast("已取消订阅");
        assertEquals(R.drawable.sub_subscribe, Subs.image(follow));
        assertEquals(Arrays.asList(), servers.news.subscriptions(1, Subs.WB_UID));

        Intent article = open(page, list, FIRST);
        final News news = (News) article.getSerializableExtra("news");
        assertEquals(FIRST, news.getT());
        // The article screen built from the page's intent must ask newsTrans for the article,
        // matched by the request's u parameter against the url of the News extra.
        Robolectric.buildActivity(News_Web_Activity.class, article).setup();
        Harness.waitFor("the article asked for", new Callable<Boolean>() {
            public Boolean call() {
                for (Map<String, String> r : servers.requests("zm.news.test/newsTrans")) {
                    if (news.getU().equals(r.get("u"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aFollowedAccountsPageStaysReadableOfflineAfterAnArticleWasRead() {
        Servers servers = Harness.startServers();
        // Mounted external storage lets the page write its copy under Constants.SD_APP_DIR.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Subs.loginWeibo(true);
        // The subscription is made on the server side, so my subscriptions lists it without any
        // press in the app.
        servers.news.subscribe(1, Subs.WB_UID, "kejixun");
        MySubsActivity subs = Subs.openMySubs();
        final ListView mine = (ListView) subs.findViewById(R.id.news_list);
        Harness.waitFor("my subscription", new Callable<Boolean>() {
            public Boolean call() {
                return Subs.column(mine, R.id.subscribedName).equals(Arrays.asList("科技讯"));
            }
        });
        Subs.row(mine, R.id.subscribedName, "科技讯").performClick();
        SpecificSubActivity page = Subs.follow(subs, SpecificSubActivity.class);
        Intent article = open(page, articles(page, 10), FIRST);
        News read = (News) article.getSerializableExtra("news");
        // The article screen is skipped: the page receives an OK result holding the same News with
        // a comment count of 7.
        read.setCmt_cnt("7");
        shadowOf(page).receiveResult(article, Activity.RESULT_OK, new Intent().putExtra("news", read));
        // The copy is named by the MD5 of the account id; finding the new count inside it shows
        // the result reached the file, not only the list.
        final File saved = new File(Constants.SD_APP_DIR + "subscribe/", BaseUtil.getMD5code("kejixun"));
        Harness.waitFor("the page saved", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return saved.exists() && new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("\"cmt_cnt\":\"7\"");
            }
        });

        // With the servers stopped, a page built from the same intent shows the network toast yet
        // still lists 10 articles and the count of 7 from the saved copy.
        Servers.stop();
        SpecificSubActivity offline = Robolectric.buildActivity(SpecificSubActivity.class, page.getIntent()).setup().get();
        Subs.toast("网络不给力，请稍后再试");
        ListView list = articles(offline, 10);
        assertEquals(FIRST, Subs.column(list, R.id.news_title).get(0));
        assertEquals("7", Subs.column(list, R.id.news_cmt_cnt).get(0));
    }
}
