/*
 * Tests the comment screen that the article, atlas and joke screens start for a result. Each test
 * builds the article screen through CommentsHarness, captures the IntentForResult it started, and
 * builds SendCommntActivity from that intent with sendScreen. It sends text through
 * CommentsHarness.send, then feeds the returned intent back with receiveResult, so the calling
 * screen shows the new comment and count. Alongside this it checks the cmtadd request fields, the
 * optional Weibo repost, the login prompt and the send button staying disabled on blank text.
 */
package com.qihoo360.news.activity;

import static com.qihoo360.news.CommentsHarness.article;
import static com.qihoo360.news.CommentsHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.google.gson.JsonObject;
import com.qihoo360.news.CommentsHarness;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import replacement.Servers;

/** Writing a comment and replying to one (SendCommntActivity, from the article screens). */
@RunWith(RobolectricTestRunner.class)
public class SendCommntActivityTest {

    /** Builds the comment screen an article screen started for a result. */
    static SendCommntActivity sendScreen(IntentForResult started) {
        // sendScreen first confirms the captured intent targets SendCommntActivity, then builds
        // that activity from it. setup() takes the activity through create, start and resume.
        assertEquals(SendCommntActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(SendCommntActivity.class, started.intent).setup().get();
    }

    @Test
    public void writesACommentOnAnArticle() {
        Servers servers = Harness.startServers();
        String qid = CommentsHarness.login360(servers);
        News news = CommentsHarness.news(servers, "1002");
        News_Web_Activity screen = article(News_Web_Activity.class, news, "toutiao");
        WebView web = ArticleCommentsTest.openPage(screen);
        // Before anything is sent, the page is handed the no-comments state.
        CommentsHarness.pageCall(web, "javascript:NewsRender.comment('nocmts')");

        screen.findViewById(R.id.send).performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The comment is stored on the server and sent with tp "4" and the logged-in qid as uid.
        // Since repost was not ticked, no Weibo status is created.
        Intent result = CommentsHarness.send(sendScreen(started), "论坛开得好");
        assertEquals(Arrays.asList("论坛开得好"), servers.news.comments(news.getU()));
        Map<String, String> asked = servers.requests("jk.news.test/cmtadd").get(0);
        assertEquals("4", asked.get("tp"));
        assertEquals(qid, asked.get("uid"));
        assertTrue(servers.weibo.statuses().isEmpty());

        // Feeding the result back makes the screen pass the page a new call. Its data.time array
        // starts with the new comment under the user's nickname, and the count view reads "1".
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
        JsonObject added = CommentsHarness.data(shadowOf(web).getLastLoadedUrl()).getAsJsonArray("time").get(0)
                .getAsJsonObject();
        assertEquals("论坛开得好", added.get("content").getAsString());
        assertEquals("爱看新闻", added.get("name").getAsString());
        assertEquals("1", text(screen.findViewById(R.id.cmt_cnt)));
    }

    @Test
    public void repliesToAnAtlasComment() {
        Servers servers = Harness.startServers();
        CommentsHarness.loginWeibo();
        News news = CommentsHarness.news(servers, "3001");
        String cid = CommentsHarness.postComment(news, "梯田真美");
        AtlasActivity screen = article(AtlasActivity.class, news, "img");
        ListView list = (ListView) screen.findViewById(R.id.comments_list);
        // The test waits for 1 + 1 rows, and row 1, the second, holds the comment posted at 608
        // with its reply button.
        CommentsHarness.waitForRows(list, 1 + 1);
        list.getChildAt(1).findViewById(R.id.replay).performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The reply screen is prefilled with " // @" followed by the author's name, a colon and
        // the quoted comment. Whatever the user types goes in front of it.
        assertEquals(" // @微博读者: 梯田真美", started.intent.getStringExtra("text"));
        Intent result = CommentsHarness.send(sendScreen(started), "同感");

        // The server lists comments newest first. The second cmtadd request, index 1 after the one
        // made by postComment, carries the quoted comment's id as rcid.
        assertEquals(Arrays.asList("同感 // @微博读者: 梯田真美", "梯田真美"), servers.news.comments(news.getU()));
        assertEquals(cid, servers.requests("jk.news.test/cmtadd").get(1).get("rcid"));
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
        CommentsHarness.layout(list);
        assertTrue(CommentsHarness.row(list, 1).contains("同感 // @微博读者: 梯田真美"));
        assertEquals("2", text(screen.findViewById(R.id.cmt_cnt)));
    }

    @Test
    public void repostsToWeiboWhenTicked() {
        final Servers servers = Harness.startServers();
        CommentsHarness.loginWeibo();
        News news = CommentsHarness.news(servers, "1004");
        News_Web_Activity article = article(News_Web_Activity.class, news, "toutiao");
        article.findViewById(R.id.send).performClick();
        SendCommntActivity screen = sendScreen(shadowOf(article).getNextStartedActivityForResult());
        // Tapping the zone ticks the repost box. After the comment is stored, one Weibo status
        // appears; since it arrives later, the test polls for it.
        screen.findViewById(R.id.zhuanfa_zone).performClick();
        assertTrue(((CheckBox) screen.findViewById(R.id.isZhuanfa)).isChecked());
        CommentsHarness.send(screen, "赢得漂亮");

        assertEquals("赢得漂亮", servers.news.comments(news.getU()).get(0));
        Harness.waitUntil("the repost", new Callable<Boolean>() {
            public Boolean call() {
                return servers.weibo.statuses().size() == 1;
            }
        });
        // The status is built from the comment text, " //【" with the title and "】 ", the article
        // URL, and a closing share phrase that includes the app name.
        assertEquals("赢得漂亮 //【国足热身赛主场两球取胜】 " + news.getU() + " （分享自" + screen.getString(R.string.app_name)
                + "）。", servers.weibo.statuses().get(0));
    }

    @Test
    public void asksForLoginAndSendsNoEmptyText() {
        Servers servers = Harness.startServers();
        News news = CommentsHarness.news(servers, "2001");
        // not logged in: the funny list's comment button opens the login screen, then the comment screen
        Joke_Web_Activity joke = Robolectric.buildActivity(Joke_Web_Activity.class, new Intent()
                .putExtra("news", news).putExtra("from", "funny").putExtra("isSendCmt", true)).setup().get();
        IntentForResult login = shadowOf(joke).getNextStartedActivityForResult();
        assertEquals(LoginListActivity.class.getName(), login.intent.getComponent().getClassName());
        CommentsHarness.loginWeibo();
        shadowOf(joke).receiveResult(login.intent, Activity.RESULT_OK, null);
        IntentForResult started = shadowOf(joke).getNextStartedActivityForResult();
        SendCommntActivity screen = sendScreen(started);

        // an empty text is not sent
        View send = screen.findViewById(R.id.right_btn);
        assertFalse(send.isEnabled());
        EditText content = (EditText) screen.findViewById(R.id.content);
        content.setText("   ");
        assertFalse(send.isEnabled());
        content.setText("有趣");
        assertTrue(send.isEnabled());
        assertEquals(0, servers.requests("jk.news.test/cmtadd").size());

        // a 360 session the server does not know: status 103 logs out and opens the login screen
        SharePreferenceUtil.clearSinaWeiboInfo(screen);
        SharePreferenceUtil.saveUserInfo4wb(screen, "");
        JsonObject user = servers.passport.signIn(CommentsHarness.QIHOO_NAME);
        user.addProperty("t", "s-expired");
        SharePreferenceUtil.saveUserInfo4Qihoo(screen, user.toString());
        final SendCommntActivity again = sendScreen(started);
        ((EditText) again.findViewById(R.id.content)).setText("有趣");
        again.findViewById(R.id.right_btn).performClick();
        // The login screen is started for a result once the server rejects the session. The stored
        // 360 user is cleared, and the request went out with tp "4" but the server stored no
        // comment.
        Harness.waitUntil("the login screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(again).peekNextStartedActivityForResult() != null;
            }
        });
        assertEquals(LoginListActivity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(SharePreferenceUtil.getUserInfo4Qihoo(again));
        assertEquals("4", servers.requests("jk.news.test/cmtadd").get(0).get("tp"));
        assertTrue(servers.news.comments(news.getU()).isEmpty());
    }
}
