/*
 * Tests subscribing from the account list of the subscription centre, reached from the main screen
 * through my subscriptions. The Weibo login is seeded in preferences, and the Weibo client's SSO
 * answer is delivered as an activity result. press taps the subscribe button inside an account's
 * row. One test signs in through SSO after an expired token; the other starts with no login.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.UriUtil;

import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SubCenterActivityTest {
    /**
     * Path of the subscribe request on the fake news server, used to count and inspect the
     * requests made.
     */
    static final String SUBS = "jk.news.test/index.php?ro=subscribe&ra=subs";

    private static void press(ListView accounts, String name) {
        Subs.row(accounts, R.id.tv_sub_name, name).findViewById(R.id.btn_subscribe).performClick();
    }

    @Test
    public void categoriesFromTheServerAndSubscribingFromTheListAfterTheWeiboSignIn() throws Exception {
        Servers servers = Harness.startServers();
        // The stored token has already run out, so subscribing first needs a fresh Weibo sign-in
        // through the installed client.
        Subs.loginWeibo(false);
        Subs.installWeiboClient();
        SubCenterActivity center = Subs.openSubCenter(Subs.openMySubs());
        ListView accounts = Subs.choose(center.getWindow().getDecorView(), 2, "科技讯", "数码前线", "极客公园");

        press(accounts, "科技讯");
        // No subscribe request goes out before the SSO answer; once it arrives the subscription
        // completes.
        assertTrue(servers.requests(SUBS).isEmpty());
        Subs.answerWeiboSso(center, true);
        Subs.toast("订阅成功");
        assertTrue(Subs.button(accounts, "科技讯", true).call());
        assertEquals(Arrays.asList("kejixun"), servers.news.subscriptions(1, Subs.WB_UID));

        press(accounts, "科技讯");
        Subs.toast("已取消订阅");
        assertTrue(Subs.button(accounts, "科技讯", false).call());
        assertEquals(Arrays.asList(), servers.news.subscriptions(1, Subs.WB_UID));
        // The second subscribe request, the unsubscribe, carries the token from the SSO answer
        // instead of the expired one.
        assertEquals("wb-token-new", servers.requests(SUBS).get(1).get("t"));
    }

    @Test
    public void subscribingWithoutASignInAsksForOne() {
        Servers servers = Harness.startServers();
        SubCenterActivity center = Subs.openSubCenter(Subs.openMySubs());
        ListView accounts = Subs.choose(center.getWindow().getDecorView(), 1, "新华视点", "人民日报", "环球视野", "财经观察");
        press(accounts, "新华视点");
        // With no login the press shows a toast and starts the login list screen, and nothing is
        // subscribed under type 0 for the guid.
        Subs.toast("账号已失效，请重新登录");
        Subs.started(center, LoginListActivity.class);
        assertEquals(Arrays.asList(), servers.news.subscriptions(0, UriUtil.getGuid(center)));

        Subs.loginWeibo(false);
        Subs.installWeiboClient();
        press(accounts, "人民日报");
        // Cancelling the sign-in shows a toast; after Harness.settle the whole test has made
        // exactly one subscribe request.
        Subs.answerWeiboSso(center, false);
        Subs.toast("已取消登录");
        Harness.settle();
        assertEquals(1, servers.requests(SUBS).size());
    }
}
