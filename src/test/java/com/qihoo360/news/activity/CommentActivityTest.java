/*
 * Checks the personal-centre list of the user's own comments against the replacement servers.
 * After a 360 login, two comments are posted on two articles and the first is liked through the
 * like URI. CommentActivity is then opened from the main screen. The test reads the rows, switches
 * to manage mode, selects and deletes one row after confirming, and checks the server's stored
 * comments and the POST the app sent.
 */
package com.qihoo360.news.activity;

import static com.qihoo360.news.CommentsHarness.row;
import static com.qihoo360.news.CommentsHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.Callable;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.CommentsHarness;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.News;

import replacement.Servers;

/** My comments (CommentActivity, from the personal centre): list, select, delete. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Test
    public void listsSelectsAndDeletesMyComments() {
        Servers servers = Harness.startServers();
        // The qid returned here is later matched against the uid of the delete request.
        String qid = CommentsHarness.login360(servers);
        News economy = CommentsHarness.news(servers, "1001");
        News metro = CommentsHarness.news(servers, "1003");
        String liked = CommentsHarness.postComment(economy, "支持小微企业");
        CommentsHarness.postComment(metro, "地铁方便多了");
        // Only the economy comment is liked, so only its row's like counter reads 1 below.
        HttpUtil.doGetRequest(UriUtil.dingCommentUri(RuntimeEnvironment.getApplication(), liked));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final CommentActivity screen = CommentsHarness.open(main, R.id.pc_comment, CommentActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.news_list);
        // Two comment rows plus one further list row.
        CommentsHarness.waitForRows(list, 2 + 1);
        // Row 0 holds the comment posted last, so the list runs newest first; the row also shows
        // the commenter's name and the article title.
        assertTrue(row(list, 0).contains("爱看新闻 评论了") && row(list, 0).contains("地铁方便多了")
                && row(list, 0).contains("北京地铁新线开通试运营 沿线居民出行更便捷"));
        assertTrue(row(list, 1).contains("支持小微企业"));
        assertEquals("1", text(list.getChildAt(1).findViewById(R.id.button_item_zan)));

        screen.findViewById(R.id.btn_comment_manage).performClick();
        // In manage mode a row tap selects the row instead of opening it, and row 0 is the metro
        // comment.
        list.getChildAt(0).performClick();
        assertEquals("已选1项", text(screen.findViewById(R.id.tv_comment_counts)));
        screen.findViewById(R.id.rl_del_comment).performClick();
        CommentsHarness.confirm();
        Harness.waitUntil("the deletion", new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.favor_del_ok).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Only the selected metro comment is gone from the server; the economy one remains.
        assertFalse(servers.news.comments(metro.getU()).contains("地铁方便多了"));
        assertTrue(servers.news.comments(economy.getU()).contains("支持小微企业"));
        Map<String, String> asked = servers.requests("jk.news.test/index.php?ro=feed&ra=del").get(0);
        assertEquals("POST", asked.get("_method"));
        assertEquals(qid, asked.get("uid"));
        // The list reloads to one comment row plus the extra row, and that comment is the economy
        // one.
        CommentsHarness.waitForRows(list, 1 + 1);
        assertTrue(row(list, 0).contains("支持小微企业"));
    }
}
