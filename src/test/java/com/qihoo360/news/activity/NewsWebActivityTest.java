/*
 * Drives the article screen end to end under Robolectric, against the servers that
 * Harness.startServers starts. Each test opens the main screen through Articles, taps a list item
 * to get an article intent, and opens News_Web_Activity from it. It then checks the javascript:
 * calls the screen hands its WebView, read back through Articles.call, and the requests those
 * servers recorded. The tests cover the detail cache, the source-page and wap-page fallbacks, the
 * picture gallery, related news and comments, likes and dislikes, favourites, and text size and
 * night mode. The private helpers at the end wrap Harness.waitFor for the steps that finish on
 * another thread.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.fragment.MainScreen;
import com.qihoo360.news.imageUtils.ImageToSdcard;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import replacement.Servers;

/**
 * Registering PageWebView as a shadow makes the screens' WebViews record each URL handed to
 * loadUrl, which Articles.loaded at 66 reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class NewsWebActivityTest {

    /**
     * ARTICLE is the title tapped in the list, and ARTICLE_URL is the key under which the servers
     * and BaseUtil know that item. The vote, favourite and cache checks look the article up by
     * this URL, so both constants must name the same item.
     */
    private static final String ARTICLE = "国务院部署进一步做好稳增长工作";
    private static final String ARTICLE_URL = "http://jk.news.test/a/1001.html";

    /**
     * The first open fetches the detail through newsTrans and renders it. Reopening the same
     * intent must not raise the newsTrans request count above 1, which shows the second render
     * needs no fetch.
     */
    @Test
    public void opensArticleFromRecommendList() throws Exception {
        Servers servers = Harness.startServers();
        MainActivity main = Articles.start();
        Intent intent = Articles.tap(main, Articles.list(main, 0, ""), ARTICLE);
        News_Web_Activity article = Articles.open(News_Web_Activity.class, intent);
        Articles.pageLoaded(article);

        String js = Articles.call(article, "article");
        assertTrue(js, js.contains("\"title\":\"" + ARTICLE + "\""));
        assertTrue(js, js.contains("会议指出，当前经济运行总体平稳，但下行压力依然存在。"));
        // An article with no source page ends its render call at the three layout arguments
        // 'wrap', true and 320. The source-page test at 110 expects a fifth argument here.
        assertTrue(js, js.endsWith(", 'wrap',true,320)"));
        News news = (News) intent.getSerializableExtra("news");
        assertEquals(ARTICLE_URL, news.getU());
        // This must be exactly one request. The count is checked again after the reopen at 67 to
        // prove no second fetch happened.
        assertEquals(1, servers.requests("zm.news.test/newsTrans").size());
        // An errno of 0 from BaseUtil.getNewsResult for the article URL shows a good result is
        // kept under that URL.
        assertEquals(0, BaseUtil.getNewsResult(article, ARTICLE_URL).getErrno());
        article.getAssets().open("index.html").close(); // the page it loads is in the app

        // opened again, the article comes from the cache at once
        News_Web_Activity again = Articles.open(News_Web_Activity.class, intent);
        assertTrue(Articles.loaded(again).contains(Articles.INDEX));
        assertEquals(1, servers.requests("zm.news.test/newsTrans").size());
    }

    /**
     * An item carrying a wurl skips the detail request entirely. An item whose detail request
     * fails makes the screen finish itself and start Web_Activity on the item's own URL.
     */
    @Test
    public void opensSourcePageOrWapPageInsteadOfDetail() {
        Servers servers = Harness.startServers();
        MainActivity main = Articles.start();
        // an item with its own page (wurl) loads that page
        Intent intent = Articles.tap(main, Articles.list(main, 8, "social"), "市民公园免费开放 周末游客明显增多");
        News_Web_Activity source = Articles.open(News_Web_Activity.class, intent);
        // The WebView is handed the item's own page, and the empty newsTrans list on the next line
        // shows no detail was asked for.
        assertEquals("http://jk.news.test/a/1041.html", shadowOf(Articles.webView(source)).getLastLoadedUrl());
        assertTrue(servers.requests("zm.news.test/newsTrans").isEmpty());

        // a detail answered with an error sends the reader to the wap page
        intent = Articles.tap(main, Articles.list(main, 8, "social"), "小区楼道堆放杂物引发争议 物业上门清理");
        // The item is removed after the tap and before the open, so the list still offers it while
        // the detail request comes back without it.
        servers.news.removeNews("http://jk.news.test/a/1009.html");
        final News_Web_Activity article = Articles.open(News_Web_Activity.class, intent);
        // The screen finishes itself asynchronously, so the test polls isFinishing before it reads
        // the intent the screen started.
        Harness.waitFor("the wap page", new Callable<Boolean>() {
            public Boolean call() {
                return article.isFinishing();
            }
        });
        Intent wap = shadowOf(article).getNextStartedActivity();
        Web_Activity web = Articles.open(Web_Activity.class, wap);
        assertEquals("http://jk.news.test/a/1009.html", shadowOf(Articles.webView(web)).getLastLoadedUrl());
    }

    /** An item with an original page links to it (查看原文) and the link opens that page; stored rows read cleanly. */
    @Test
    public void originalPageLinkOpensTheSourcePage() throws Exception {
        Harness.startServers();
        // While the article opens, System.err is swapped for an in-memory stream, and the finally
        // block puts the real stream back even if opening throws. The check at 107 then fails if
        // any printed trace mentions serialVersionUID.
        PrintStream err = System.err;
        ByteArrayOutputStream traces = new ByteArrayOutputStream();
        System.setErr(new PrintStream(traces, true));
        News_Web_Activity article;
        try {
            article = Articles.article(Articles.start(), 0, "", "多国领导人出席经济论坛 共商复苏之策");
        } finally {
            System.setErr(err);
        }
        assertFalse(traces.toString(), traces.toString().contains("serialVersionUID"));
        String source = "http://portal.example/xinhua/1002.html";
        String js = Articles.call(article, "article");
        // When the item has an original page, its URL is appended in quotes as a fifth argument
        // after 'wrap', true and 320.
        assertTrue(js, js.endsWith(", 'wrap',true,320, '" + source + "')"));

        // The shadow WebView runs no script, so the test calls the page bridge's source() directly
        // in place of a tap on the page link. The intent that call starts is then opened as
        // Web_Activity.
        Articles.page(article).source();
        Web_Activity web = Articles.open(Web_Activity.class, shadowOf(article).getNextStartedActivity());
        assertEquals(source, shadowOf(Articles.webView(web)).getLastLoadedUrl());
        assertTrue(MainScreen.fetch(source).contains("<h2>多国领导人出席经济论坛 共商复苏之策</h2>"));
    }

    @Test
    public void imageTapOpensGalleryAtThatImage() {
        Harness.startServers();
        MainActivity main = Articles.start();
        News_Web_Activity article = Articles.article(main, 0, "", "北京地铁新线开通试运营 沿线居民出行更便捷");
        String js = Articles.call(article, "article");
        // a tap on the second picture: the page passes its src as the article handed it over
        JsonArray content = JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.lastIndexOf(", 'wrap'")))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("content");
        // The block second from the end is taken, and its value is passed unchanged to onClick,
        // just as the page would pass the src it was given. The gallery intent then carries 3 URLs
        // and imgIndex 1, which the counter shows one-based as "2/3".
        Articles.page(article).onClick(content.get(content.size() - 2).getAsJsonObject().get("value").getAsString());

        Intent intent = shadowOf(article).getNextStartedActivity();
        final List<?> urls = (List<?>) intent.getSerializableExtra("imgUrls");
        assertEquals(3, urls.size());
        assertEquals(1, intent.getIntExtra("imgIndex", -1));
        TouchImageActivity gallery = Articles.open(TouchImageActivity.class, intent);
        assertEquals("2/3", ((TextView) gallery.findViewById(R.id.tv_img_count)).getText().toString());
        // The test passes only once the picked picture, urls.get(1), has been saved, as reported
        // by ImageToSdcard.isExist.
        Harness.waitFor("the picture", new Callable<Boolean>() {
            public Boolean call() {
                return ImageToSdcard.isExist((String) urls.get(1));
            }
        });
    }

    /**
     * The related list and the comments reach the page through two separate javascript calls.
     * Calling relateClick with a related item's URL starts a new article screen, which must render
     * that item's title.
     */
    @Test
    public void showsRelatedNewsAndCommentsAndOpensOne() {
        Harness.startServers();
        MainActivity main = Articles.start();
        News_Web_Activity article = Articles.article(main, 0, "", "国足热身赛主场两球取胜");
        String js = Articles.call(article, "relate");
        assertTrue(js, js.contains("\"title\":\"全国游泳冠军赛落幕 多项纪录被刷新\""));
        js = Articles.call(article, "comment");
        assertTrue(js, js.contains("\"name\":\"球迷老王\",") && js.contains("\"content\":\"年轻人踢得不错！\""));

        Articles.page(article).relateClick("http://jk.news.test/a/1010.html");
        News_Web_Activity related = Articles.open(News_Web_Activity.class, shadowOf(article).getNextStartedActivity());
        Articles.pageLoaded(related);
        assertTrue(Articles.call(related, "article").contains("\"title\":\"全国游泳冠军赛落幕 多项纪录被刷新\""));
    }

    @Test
    public void likeIsCountedAndShownOnThePage() {
        Servers servers = Harness.startServers();
        MainActivity main = Articles.start();
        News_Web_Activity article = Articles.article(main, 0, "", ARTICLE);
        // The relate call's data carries the "supp" vote block checked at 171. Every vote and
        // favourite test makes this call before acting on the page.
        Articles.call(article, "relate");
        Articles.page(article).digg();
        awaitCount(servers, "digg", "1");
        // The screen's result intent carries the News with its updated like count, read here as
        // digg "1".
        News back = (News) shadowOf(article).getResultIntent().getSerializableExtra("news");
        assertEquals("1", back.getDigg());

        News_Web_Activity again = Articles.article(main, 0, "", ARTICLE);
        String js = Articles.call(again, "relate");
        // Reopening the article shows the server's counts: digg 1, bury 0, and dingType 1.
        assertTrue(js, js.contains("\"supp\":{\"digg\":\"1\",\"bury\":\"0\",\"dingType\":1}"));
    }

    /**
     * Only one vote is allowed per article. After a dislike is counted, a like is refused with a
     * toast. The server's digg stays "0", and only one support request is ever sent.
     */
    @Test
    public void oneVoteAnArticle() {
        Servers servers = Harness.startServers();
        MainActivity main = Articles.start();
        News_Web_Activity article = Articles.article(main, 0, "", ARTICLE);
        Articles.call(article, "relate");
        Articles.page(article).bury();
        awaitCount(servers, "bury", "1");
        Articles.page(article).digg();
        assertEquals("您已经踩过", ShadowToast.getTextOfLatestToast());
        // Settling lets any pending background work finish before the server counts are read.
        // Otherwise a late like request could go unnoticed.
        Harness.settle();
        assertEquals("0", servers.news.news(ARTICLE_URL).get("digg").getAsString());
        assertEquals(1, servers.requests("jk.news.test/index.php?ro=news&ra=support").size());
    }

    /**
     * With no stored login, the favourite action opens the login screen. Once a user is saved, the
     * action stores the article on the server under that user's qid, switches the popup to its
     * remove label and down icon, and a second tap removes it again.
     */
    @Test
    public void favouriteNeedsLoginThenIsStored() {
        Servers servers = Harness.startServers();
        MainActivity main = Articles.start();
        News_Web_Activity article = Articles.article(main, 0, "", ARTICLE);
        Articles.call(article, "relate");
        favourite(article);
        Harness.waitFor("the login screen", nextScreen(article, LoginListActivity.class));

        // Saving the user info directly stands in for a login. The article screen is then opened
        // afresh at 200 so it reads the saved user.
        SharePreferenceUtil.saveUserInfo4Qihoo(article, "{\"qid\":\"20140001\",\"username\":\"xinwen_reader\","
                + "\"nickname\":\"爱看新闻\",\"q\":\"\",\"t\":\"\"}");
        article = Articles.article(main, 0, "", ARTICLE);
        Articles.call(article, "relate");
        favourite(article);
        awaitToast("收藏成功");
        assertEquals(ARTICLE_URL, servers.news.favorites(4, "20140001").get(0));
        article.findViewById(R.id.ziti).performClick();
        assertEquals("取消收藏", ((TextView) Articles.popup().findViewById(R.id.shoucang_text)).getText().toString());
        ImageView icon = (ImageView) Articles.popup().findViewById(R.id.shoucang);
        assertEquals(R.drawable.icon_foot_shoucang_down, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Articles.popup().findViewById(R.id.lay_shoucang).performClick();
        awaitToast("已取消收藏");
        assertTrue(servers.news.favorites(4, "20140001").isEmpty());
        article.findViewById(R.id.ziti).performClick();
        assertEquals("收藏", ((TextView) Articles.popup().findViewById(R.id.shoucang_text)).getText().toString());
    }

    /**
     * Picking the large size raises the WebView text zoom from 100 to 110 and stores size type 3.
     * The next article opens with zoom 110, the night overlay visible, the large option selected,
     * and the night toggle offering day mode.
     */
    @Test
    public void textSizeAndNightModeAreSavedAndApplied() {
        Harness.startServers();
        MainActivity main = Articles.start();
        News_Web_Activity article = Articles.article(main, 0, "", ARTICLE);
        assertEquals(100, Articles.webView(article).getSettings().getTextZoom());
        article.findViewById(R.id.ziti).performClick();
        Articles.popup().findViewById(R.id.da_zone).performClick();
        assertEquals(110, Articles.webView(article).getSettings().getTextZoom());
        article.findViewById(R.id.ziti).performClick();
        Articles.popup().findViewById(R.id.night_text).performClick();
        assertEquals(View.VISIBLE, article.findViewById(R.id.night_mode).getVisibility());

        News_Web_Activity next = Articles.article(main, 0, "", "北京地铁新线开通试运营 沿线居民出行更便捷");
        assertEquals(3, SharePreferenceUtil.getTextSizeType(next));
        assertEquals(110, Articles.webView(next).getSettings().getTextZoom());
        assertEquals(View.VISIBLE, next.findViewById(R.id.night_mode).getVisibility());
        next.findViewById(R.id.ziti).performClick();
        assertTrue(Articles.popup().findViewById(R.id.da).isSelected());
        assertEquals("日间模式", ((TextView) Articles.popup().findViewById(R.id.night_text)).getText().toString());
    }

    /**
     * Opens the settings popup from the ziti button and taps its favourite row. The same two taps
     * both add and remove a favourite, depending on the current state.
     */
    private static void favourite(Activity article) {
        article.findViewById(R.id.ziti).performClick();
        Articles.popup().findViewById(R.id.lay_shoucang).performClick();
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so polling does not consume it. The null
     * check covers the polls made before the screen has started anything.
     */
    private static Callable<Boolean> nextScreen(final Activity from, final Class<?> screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(from).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(screen.getName());
            }
        };
    }

    /**
     * Polls the server's record for ARTICLE_URL until the named vote field equals count. Both
     * sides are compared as strings.
     */
    private static void awaitCount(final Servers servers, final String key, final String count) {
        Harness.waitFor(key + " " + count, new Callable<Boolean>() {
            public Boolean call() {
                return count.equals(servers.news.news(ARTICLE_URL).get(key).getAsString());
            }
        });
    }

    /**
     * Only the most recent toast is compared, so the wait ends as soon as the latest toast shows
     * text.
     */
    private static void awaitToast(final String text) {
        Harness.waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
