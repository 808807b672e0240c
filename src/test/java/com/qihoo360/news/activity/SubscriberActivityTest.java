/*
 * Tests the screen that holds my subscriptions and the subscription centre as two tabs, built
 * straight from its intent. waitForMine waits for the names shown in my subscriptions. The test
 * subscribes in the centre tab and switches back to find the list updated.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;

import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SubscriberActivityTest {

    /**
     * Compares the whole shown list in order, so a missing, extra or reordered name keeps the wait
     * going.
     */
    private static void waitForMine(final ListView mine, final String... names) {
        Harness.waitFor("my subscriptions " + Arrays.asList(names), new Callable<Boolean>() {
            public Boolean call() {
                return Subs.column(mine, R.id.subscribedName).equals(Arrays.asList(names));
            }
        });
    }

    @Test
    public void bothTabsWorkWhenStartedByItsIntent() throws Exception {
        Servers servers = Harness.startServers();
        Subs.loginWeibo(true);
        // Seeds a subscription on the server before the screen opens, so my subscriptions has one
        // entry to load.
        servers.news.subscribe(1, Subs.WB_UID, "xinhua");
        SubscriberActivity tabs = Robolectric.buildActivity(SubscriberActivity.class,
                new Intent(Subs.context(), SubscriberActivity.class)).setup().get();
        final ListView mine = (ListView) tabs.findViewById(R.id.news_list);
        waitForMine(mine, "新华视点");

        tabs.findViewById(R.id.btn_sub_add).performClick();
        assertEquals(SubscriberActivity.TAB_SUBCENTER, tabs.getCurrentPage());
        // The centre tab's root is the parent of its category list; Subs.choose looks up both of
        // its lists under it.
        final View center = (View) tabs.findViewById(R.id.classes_list).getParent();
        Harness.waitFor("the server's categories", new Callable<Boolean>() {
            public Boolean call() {
                return Subs.column((ListView) center.findViewById(R.id.classes_list), R.id.channel_title)
                        .equals(Arrays.asList("推荐", "新闻资讯", "科技数码", "生活体育"));
            }
        });
        ListView accounts = Subs.choose(center, 1, "新华视点", "人民日报", "环球视野", "财经观察");
        // The account subscribed on the server already shows the unsubscribe image.
        assertTrue(Subs.button(accounts, "新华视点", true).call());
        Subs.row(accounts, R.id.tv_sub_name, "人民日报").findViewById(R.id.btn_subscribe).performClick();
        Subs.toast("订阅成功");
        // The server lists the subscriptions as renmin, then xinhua.
        assertEquals(Arrays.asList("renmin", "xinhua"), servers.news.subscriptions(1, Subs.WB_UID));

        ((ViewGroup) tabs.findViewById(R.id.action_bar_list)).getChildAt(SubscriberActivity.TAB_MYSUBS).performClick();
        // The tab row's child at index TAB_MYSUBS switches back, and the list shows both accounts,
        // 人民日报 first, without reopening the screen.
        assertEquals(SubscriberActivity.TAB_MYSUBS, tabs.getCurrentPage());
        waitForMine(mine, "人民日报", "新华视点");
    }
}
