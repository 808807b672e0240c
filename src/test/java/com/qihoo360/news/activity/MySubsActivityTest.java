/*
 * Checks the subscriptions screen for a Weibo user with no subscriptions and for a 360 user whose
 * list arrives in pages. With no subscriptions, nine recommended sources appear. Subscribing to
 * one passes through Weibo SSO, hides the recommendations and lists the new source with its latest
 * title. Reopening the screen shows the server's list. For the 360 user, a failed first load shows
 * a reload view and the net_err toast. Reloading after the servers restart brings
 * DEFAULT_REQUEST_SIZE entries, and the rest arrive after scrolling stops.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.concurrent.Callable;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MySubsActivityTest {
    static final String[] RECOMMENDED = {"新华视点", "人民日报", "科技讯", "体坛快报", "环球视野", "财经观察", "极客公园", "美食日记", "旅行家"};

    @Test
    public void noSubscriptionsShowsRecommendationsThenTheServersListWithLatestTitles() {
        final Servers servers = Harness.startServers();
        Subs.loginWeibo(false);
        Subs.installWeiboClient();
        MySubsActivity subs = Subs.openMySubs();
        final ListView recommend = (ListView) subs.findViewById(R.id.sub_recomend_list);
        final ListView mine = (ListView) subs.findViewById(R.id.news_list);
        Harness.waitFor("the recommendations", new Callable<Boolean>() {
            public Boolean call() {
                return recommend.getVisibility() == View.VISIBLE && Subs.column(recommend, R.id.tv_sub_name).size() == 9;
            }
        });
        assertEquals(Arrays.asList(RECOMMENDED), Subs.column(recommend, R.id.tv_sub_name));

        Subs.row(recommend, R.id.tv_sub_name, "新华视点").findViewById(R.id.btn_subscribe).performClick();
        // The subscription needs Weibo authorisation, and the test answers the SSO request as
        // granted.
        Subs.answerWeiboSso(subs, true);
        Harness.waitFor("the new subscription in my list", new Callable<Boolean>() {
            public Boolean call() {
                return recommend.getVisibility() == View.GONE && Subs.column(mine, R.id.subscribedName).size() == 1;
            }
        });
        // The server now holds exactly the one new site key for the Weibo uid, and the row's
        // description is that site's latest title.
        assertEquals(Arrays.asList("xinhua"), servers.news.subscriptions(1, Subs.WB_UID));
        assertEquals(Arrays.asList("国务院部署进一步做好稳增长工作"), Subs.column(mine, R.id.subscribedDesc));

        // A subscription added only on the server must appear once the screen is reopened. The
        // newer subscription, tiyu, is listed first.
        servers.news.subscribe(1, Subs.WB_UID, "tiyu");
        final ListView again = (ListView) Subs.openMySubs().findViewById(R.id.news_list);
        Harness.waitFor("the list from the server", new Callable<Boolean>() {
            public Boolean call() {
                return Subs.column(again, R.id.subscribedName).equals(Arrays.asList("体坛快报", "新华视点"));
            }
        });
        assertEquals(Arrays.asList("国足热身赛主场两球取胜", "国务院部署进一步做好稳增长工作"),
                Subs.column(again, R.id.subscribedDesc));
    }

    @Test
    public void listIsThe360UsersOwnPageByPageAndReloadsAfterANetworkError() {
        Harness.startServers();
        // A 360 user is stored straight into preferences instead of logging in, so the screen asks
        // for the subscriptions of qid 20140001.
        SharePreferenceUtil.saveUserInfo4Qihoo(Subs.context(),
                "{\"qid\":\"20140001\",\"username\":\"xinwen_reader\",\"nickname\":\"爱看新闻\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stopping the servers after the main screen is up makes the subscriptions request fail.
        Servers.stop();
        final MySubsActivity subs = Subs.openMySubs(main);
        final View reload = subs.findViewById(R.id.reload);
        Harness.waitFor("the network error", new Callable<Boolean>() {
            public Boolean call() {
                return reload.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(subs.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());

        Servers servers = Harness.startServers();
        String[] sites = {"xinhua", "renmin", "kejixun", "shuma", "tiyu", "chengshi", "huanqiu", "caijing", "jike"};
        for (String site : sites) {
            // Nine sites go to the 360 user. The Weibo uid's meishi subscription added next must
            // not show in this list.
            servers.news.subscribe(4, "20140001", site);
        }
        servers.news.subscribe(1, Subs.WB_UID, "meishi");
        reload.performClick();
        final ListView mine = (ListView) subs.findViewById(R.id.news_list);
        Harness.waitFor("the first page", new Callable<Boolean>() {
            public Boolean call() {
                return Subs.column(mine, R.id.subscribedName).size() == MySubsActivity.DEFAULT_REQUEST_SIZE;
            }
        });
        // Reporting an idle scroll state asks for the next page, after which all nine sites are
        // shown.
        subs.onScrollStateChanged(mine, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Harness.waitFor("the next page", new Callable<Boolean>() {
            public Boolean call() {
                return Subs.column(mine, R.id.subscribedName).size() == 9;
            }
        });
        // The list is newest first: jike, subscribed last, leads, and xinhua, subscribed first,
        // ends it.
        assertEquals(Arrays.asList("极客公园", "财经观察", "环球视野", "城市生活", "体坛快报", "数码前线", "科技讯", "人民日报",
                "新华视点"), Subs.column(mine, R.id.subscribedName));
    }
}
