/*
 * Checks comments on two article screens, a web-page screen and an image atlas, against the
 * replacement comment server. Each test starts the servers, takes an article from them with
 * CommentsHarness.news, and opens a screen with article() and the name of the channel it came
 * from. On the web screen nothing is rendered until openPage reports the page finished. After
 * that, the screen hands data to the page through javascript: calls, which pageCall picks out by
 * prefix and data parses. Likes are checked both as cmtdigg requests seen by the servers and as
 * counts the server keeps per article and comment id.
 */
package com.qihoo360.news.activity;

import static com.qihoo360.news.CommentsHarness.article;
import static com.qihoo360.news.CommentsHarness.likes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qihoo360.news.CommentsHarness;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.model.News;

import replacement.Servers;

/** Reading an article's comments, paging through them and liking one, on the article screens. */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentsTest {
    /**
     * The asset page the article WebView loads; openPage compares the last loaded URL with it.
     */
    static final String INDEX = "file:///android_asset/index.html";

    /** Waits until the article screen loads its page (at once when the detail was kept) and lets it finish loading. */
    static WebView openPage(Activity screen) {
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
        // Skips waiting for a load that has already happened.
        if (!INDEX.equals(shadowOf(web).getLastLoadedUrl())) {
            CommentsHarness.pageCall(web, INDEX);
        }
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand; whatever the
        // screen does on a finished page starts only here.
        shadowOf(web).getWebViewClient().onPageFinished(web, INDEX);
        return web;
    }

    @Test
    public void newsPageShowsCommentsPagesAndLikesOnce() {
        Servers servers = Harness.startServers();
        News_Web_Activity screen = article(News_Web_Activity.class, CommentsHarness.news(servers, "1001"), "toutiao");
        WebView web = openPage(screen);

        JsonObject first = CommentsHarness.data(CommentsHarness.pageCall(web, "javascript:NewsRender.comment("));
        JsonArray page1 = first.getAsJsonArray("time");
        // The first page holds 10 of the 12 comments in its time list; hot is a separate list.
        assertEquals(10, page1.size());
        assertEquals("希望政策早日落地。", page1.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("12", first.get("total").getAsString());
        assertEquals("小微企业确实需要扶持。", first.getAsJsonArray("hot").get(0).getAsJsonObject().get("content").getAsString());
        // The screen's count shows the same total the page received.
        assertEquals("12", CommentsHarness.text(screen.findViewById(R.id.cmt_cnt)));

        // the page asks for more below the last comment, then likes the first one twice
        News_Web_Activity.MyJavascriptInterface page = (News_Web_Activity.MyJavascriptInterface) shadowOf(web)
                .getJavascriptInterface("news360");
        // The pos of the tenth comment (index 9) is the cursor for the next page, which then
        // carries the remaining 12 − 10 = 2.
        page.more(page1.get(9).getAsJsonObject().get("pos").getAsString());
        JsonArray page2 = CommentsHarness.data(CommentsHarness.pageCall(web, "javascript:NewsRender.cmt_load("))
                .getAsJsonArray("time");
        assertEquals(2, page2.size());
        assertEquals("收藏了慢慢看。", page2.get(1).getAsJsonObject().get("content").getAsString());
        String cid = page1.get(0).getAsJsonObject().get("cid").getAsString();
        page.cmt_digg(cid);
        CommentsHarness.waitForLikes(servers, 1);
        assertEquals(6, likes("1001", cid));
        // On this screen, a second like still reaches the server, as the wait for 2 requests
        // shows, but the stored count stays at 6.
        page.cmt_digg(cid);
        CommentsHarness.waitForLikes(servers, 2);
        assertEquals(6, likes("1001", cid));
    }

    @Test
    public void atlasListsCommentsAndLikesOnce() {
        Servers servers = Harness.startServers();
        CommentsHarness.loginWeibo();
        News news = CommentsHarness.news(servers, "3001");
        // Both comments are posted before the screen opens, so its first load already lists them.
        CommentsHarness.postComment(news, "梯田真美");
        String cid = CommentsHarness.postComment(news, "想去看看");
        AtlasActivity screen = article(AtlasActivity.class, news, "img");
        ListView list = (ListView) screen.findViewById(R.id.comments_list);
        // The two posted comments plus one further row at index 0. Row 1 holds the later post, so
        // newer comments come first.
        CommentsHarness.waitForRows(list, 1 + 2);
        assertEquals("2", CommentsHarness.text(screen.findViewById(R.id.cmt_cnt)));
        screen.findViewById(R.id.comment).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_view).getVisibility());
        assertTrue(CommentsHarness.row(list, 1).contains("想去看看"));

        list.getChildAt(1).findViewById(R.id.ding).performClick();
        CommentsHarness.waitForLikes(servers, 1);
        // The list is laid out again so that row 1's view shows the new count.
        CommentsHarness.layout(list);
        assertEquals("1", CommentsHarness.text(list.getChildAt(1).findViewById(R.id.ding)));
        list.getChildAt(1).findViewById(R.id.ding).performClick();
        Harness.settle();
        // On the atlas, the second click sends nothing: one cmtdigg request in all, and a stored
        // count of 1.
        assertEquals(1, servers.requests("jk.news.test/cmtdigg").size());
        assertEquals(1, likes("3001", cid));
    }

    @Test
    public void closedCommentsHideTheCommentBar() {
        Servers servers = Harness.startServers();
        // a related-news link hands over only these fields; the server answers that comments are closed (110)
        News full = CommentsHarness.news(servers, "1032");
        News related = new News();
        related.setU(full.getU());
        related.setT(full.getT());
        related.setNid(full.getNid());
        related.setM(full.getM());
        final News_Web_Activity screen = article(News_Web_Activity.class, related, "xiangguan");
        // The bar shows at first and goes only after the page has finished and the closed answer
        // has been handled.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_botoom).getVisibility());
        openPage(screen);
        Harness.waitUntil("the comment bar to go", new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.include_botoom).getVisibility() == View.GONE;
            }
        });
        // when the list says so itself (nocmt 1), no comments are asked for
        servers.clearRequests();
        openPage(article(News_Web_Activity.class, full, "toutiao"));
        Harness.settle();
        // Even after the page finishes and settles, no cmtshow request is made.
        assertEquals(0, servers.requests("jk.news.test/cmtshow").size());
    }
}
