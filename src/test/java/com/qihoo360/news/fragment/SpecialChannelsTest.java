/*
 * Drives the main screen in Robolectric against fake servers to check channels that behave unlike
 * plain news lists: a custom channel, the joke channel with votes and favourites, the picture
 * channel, three ranking tabs, topic pages and a web channel added by the channel list. Each test
 * starts the servers before it builds MainScreen, opens a tab, and compares the rendered row
 * titles with what the fake news server holds for that channel. Effects that arrive later, such as
 * server counters, toasts and loaded pages, are polled with Harness.waitFor. Counts from the
 * server request log confirm how many calls the app made.
 */
package com.qihoo360.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.activity.WorldCupActivity;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import replacement.Servers;

/** The channels of their own kind: custom, funny, images, web, rankings, topics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpecialChannelsTest {

    @Test
    public void customChannel() {
        Servers servers = Harness.startServers();
        ListView list = MainScreen.list(new MainScreen().openTab("科技头条", 2));
        // The server keys this channel by the tab name with a leading underscore, so the expected
        // titles come from "_科技头条" and not from the bare tab label.
        assertEquals(MainScreen.titles(servers.news.channelNews("_科技头条", ""), 20),
                MainScreen.rows(list, R.id.news_title));
    }

    /**
     * Polls the fake server's stored record for an article url until its integer field key equals
     * value, so a vote is proven to have reached the server and not only the screen; "key of url"
     * labels the wait.
     */
    private static void waitForNumber(final Servers servers, final String url, final String key, final int value) {
        Harness.waitFor(key + " of " + url, new Callable<Boolean>() {
            public Boolean call() {
                // JsonObject.get returns null for an absent key, so a record without that field
                // fails the poll with a NullPointerException instead of waiting.
                return servers.news.news(url).get(key).getAsInt() == value;
            }
        });
    }

    @Test
    public void funnyChannel() {
        final Servers servers = Harness.startServers();
        // Stores a user whose qid is reused below as the owner in the server's favourites lookup.
        SharePreferenceUtil.saveUserInfo4Qihoo(RuntimeEnvironment.getApplication(), "{\"qid\":\"20140001\"}");
        final ListView list = MainScreen.list(new MainScreen().openTab("段子", 2));
        List<JsonObject> funny = servers.news.channelNews("funny", "");
        assertEquals(MainScreen.titles(funny, 20), MainScreen.rows(list, R.id.news_title));

        // like the first joke and keep it as a favourite from its "more" menu
        final String title = funny.get(0).get("t").getAsString();
        // The expected like count as text is the server's digg plus one, for example 11 gives
        // "12", which must then appear among the row's texts.
        final String digg = String.valueOf(funny.get(0).get("digg").getAsInt() + 1);
        // Rows are found by their title text, so the clicks do not depend on where the row sits in
        // the list.
        MainScreen.row(list, R.id.news_title, title).findViewById(R.id.ding_view).performClick();
        Harness.waitFor("the like shown", new Callable<Boolean>() {
            public Boolean call() {
                return Harness.texts(MainScreen.row(list, R.id.news_title, title)).contains(digg);
            }
        });
        waitForNumber(servers, funny.get(0).get("u").getAsString(), "digg", Integer.parseInt(digg));
        MainScreen.row(list, R.id.news_title, title).findViewById(R.id.news_more).performClick();
        // The "more" menu opens as a popup window, reached through the shadow application's latest
        // popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.joke_more_shoucang).performClick();
        Harness.waitFor("the favourite", new Callable<Boolean>() {
            public Boolean call() {
                return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly one favourite is expected for that user, the first joke's url.
        assertEquals(Arrays.asList(funny.get(0).get("u").getAsString()), servers.news.favorites(4, "20140001"));

        View second = MainScreen.row(list, R.id.news_title, funny.get(1).get("t").getAsString());
        second.findViewById(R.id.cai_view).performClick();
        // A dislike raises the server's bury count by one, checked the same way as the like.
        waitForNumber(servers, funny.get(1).get("u").getAsString(), "bury", funny.get(1).get("bury").getAsInt() + 1);
        // one vote a joke: a second one is refused here and never sent
        second.findViewById(R.id.ding_view).performClick();
        // The refusal toast is asserted without waiting, so it must be shown during the click
        // itself.
        assertEquals("您已经踩过", ShadowToast.getTextOfLatestToast());
        // Pending work is let finish first, so exactly two support requests means the like and the
        // dislike, and the refused like added none.
        Harness.settle();
        assertEquals(2, servers.requests("jk.news.test/index.php?ro=news&ra=support").size());
    }

    @Test
    public void imagesChannel() {
        Servers servers = Harness.startServers();
        ListView list = MainScreen.list(new MainScreen().openTab("图集", 2));
        assertEquals(MainScreen.titles(servers.news.channelNews("img2", ""), 20),
                MainScreen.rows(list, R.id.news_title));

        // without pictures on mobile data the items become text rows marked as albums, the last row stays the footer
        SharePreferenceUtil.saveIs2G3GnoImage(list.getContext(), true);
        List<String> marked = new ArrayList<String>();
        for (String t : MainScreen.titles(servers.news.channelNews("img2", ""), 20)) {
            marked.add("muti_img " + t);
        }
        assertEquals(marked, MainScreen.rows(list, R.id.news_title));
    }

    @Test
    public void rankings() {
        Servers servers = Harness.startServers();
        // The ranking pool is the default channel (empty name) plus the funny and img2 channels.
        List<JsonObject> all = new ArrayList<JsonObject>(servers.news.channelNews("", ""));
        all.addAll(servers.news.channelNews("funny", ""));
        all.addAll(servers.news.channelNews("img2", ""));
        final ListView list = MainScreen.list(new MainScreen().openTab("榜单", 2));
        int[] tabs = {R.id.rank_ding_rbtn, R.id.rank_cai_rbtn, R.id.rank_cmt_rbtn};
        String[] keys = {"digg", "bury", "cmt_cnt"};
        for (int k = 0; k < 3; k++) {
            final String key = keys[k];
            List<JsonObject> ranked = new ArrayList<JsonObject>();
            for (JsonObject o : all) {
                // Items with a zero count for the current key are left out of that ranking.
                if (o.get(key).getAsInt() > 0) {
                    ranked.add(o);
                }
            }
            // most first; equal counts newest first
            Collections.sort(ranked, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    // Counts sort descending; for a with 7 and b with 3, c is 3 - 7 = -4, so a
                    // comes first, and only equal counts fall back to comparing "p" in reverse.
                    int c = b.get(key).getAsInt() - a.get(key).getAsInt();
                    return c != 0 ? c : b.get("p").getAsString().compareTo(a.get("p").getAsString());
                }
            });
            final List<String> expected = new ArrayList<String>();
            for (String t : MainScreen.titles(ranked, 20)) {
                // Every ranking row shows the "muti_img " prefix, whichever channel the item came
                // from.
                expected.add("muti_img " + t);
            }
            list.findViewById(tabs[k]).performClick();
            // Each tab click loads its ranking asynchronously, so the rows are polled until they
            // match.
            Harness.waitFor("ranking by " + key, new Callable<Boolean>() {
                public Boolean call() {
                    return expected.equals(MainScreen.rows(list, R.id.rank_news_title));
                }
            });
        }
        // Exactly three rank requests are expected over the tab visit and its three clicks.
        assertEquals(3, servers.requests("jk.news.test/index.php?ro=rank&ra=rank").size());
    }

    @Test
    public void topics() {
        Harness.startServers();
        MainScreen main = new MainScreen();
        ListView list = MainScreen.list(main.openTab("专题", 1));
        assertEquals(Arrays.asList("xnews 暑期出行指南", "铁路暑运启动，出行攻略看这里", "科技创新进行时", "新材料、新卫星、新电池"),
                MainScreen.rows(list, R.id.topic_mid));
        // The row is found by its title view but the click goes to its topic_mid view.
        MainScreen.row(list, R.id.title, "xnews 暑期出行指南").findViewById(R.id.topic_mid).performClick();
        // Robolectric only records started activities, so the topic activity is built by hand from
        // the recorded intent.
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(SpecificTopicWebActivity.class.getName(), intent.getComponent().getClassName());
        SpecificTopicWebActivity topic = Robolectric.buildActivity(SpecificTopicWebActivity.class, intent).setup()
                .get();
        final WebView web = MainScreen.webView(topic.getWindow().getDecorView());
        Harness.waitFor("the topic page", new Callable<Boolean>() {
            public Boolean call() {
                // The topic page is loaded as data with a base URL, so the poll waits for that
                // data to appear.
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h2>暑期出行指南：铁路暑运启动，出行攻略看这里</h2>")
                && page.contains("铁路暑运今日启动 预计发送旅客超过五亿人次"));
    }

    /** The news service's channel list adds the web channel 世界杯: from the next start it is a tab showing its page. */
    @Test
    public void webChannelFromTheChannelList() throws Exception {
        Harness.startServers();
        // The first MainScreen only waits until the channel list is fetched; the second is a fresh
        // start that reads it and shows 世界杯 as a tab.
        new MainScreen().awaitChannelList();
        MainScreen main = new MainScreen();
        ViewGroup tabs = (ViewGroup) main.activity.findViewById(R.id.action_bar_list);
        assertEquals(Arrays.asList("推荐", "榜单", "北京", "段子", "图集", "专题", "国内", "国际", "社会", "体育", "科技头条",
                "世界杯"), Harness.texts(tabs));
        // Index 11 is the twelfth and last tab, 世界杯.
        tabs.getChildAt(11).performClick();
        final MainFrgment pages = (MainFrgment) main.activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment);
        // A one-element array lets the anonymous Callable hand the found fragment back to the
        // test.
        final WebFragment[] fragment = new WebFragment[1];
        Harness.waitFor("the web channel page", new Callable<Boolean>() {
            public Boolean call() {
                // The loop keeps the last WebFragment that already has a view; one without a view
                // is skipped so the poll keeps waiting.
                for (Fragment f : pages.getChildFragmentManager().getFragments()) {
                    if (f instanceof WebFragment && f.getView() != null) {
                        fragment[0] = (WebFragment) f;
                    }
                }
                return fragment[0] != null;
            }
        });
        WebView web = (WebView) fragment[0].getView().findViewById(R.id.wcp_webview);
        String url = "http://portal.example/app/wc/index.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the page's first link, handed to the app as the page's script does
        String page = MainScreen.fetch(url);
        // Group 1 captures the link url, group 2 one digit and group 3 the visible link text.
        Matcher link = Pattern.compile("news360\\.link\\('([^']+)', (\\d)\\)\">([^<]+)<").matcher(page);
        assertTrue(page, link.find());
        assertEquals("国足热身赛主场两球取胜", link.group(3));
        Object bridge = shadowOf(web).getJavascriptInterface("news360");
        // The bridge method is called through reflection, with access forced, just as the page's
        // script would call it.
        Method method = bridge.getClass().getDeclaredMethod("link", String.class, int.class);
        method.setAccessible(true);
        method.invoke(bridge, link.group(1), Integer.parseInt(link.group(2)));

        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(WorldCupActivity.class.getName(), intent.getComponent().getClassName());
        WorldCupActivity worldCup = Robolectric.buildActivity(WorldCupActivity.class, intent).setup().get();
        // The world cup activity must load exactly the url handed over by the link.
        assertEquals(link.group(1), shadowOf((WebView) worldCup.findViewById(R.id.wcp_webview)).getLastLoadedUrl());
        assertTrue(MainScreen.fetch(link.group(1)).contains("<h2>国足热身赛主场两球取胜</h2>"));
    }
}
