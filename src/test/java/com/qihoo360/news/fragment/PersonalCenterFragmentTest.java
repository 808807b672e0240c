/*
 * Sets up, through CommentsHarness, a logged-in reader with one favourited item and one posted
 * comment. It then opens the personal centre of MainActivity and checks its counters, the reader's
 * name and the two timeline rows. From the timeline it likes the comment entry twice: the server
 * must count one like and the app must show the already-liked toast. It then replies through
 * SendCommntActivity, and feeding that screen's result back to the main activity adds a third row
 * on top.
 */
package com.qihoo360.news.fragment;

import static com.qihoo360.news.CommentsHarness.row;
import static com.qihoo360.news.CommentsHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.CommentsHarness;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.activity.SendCommntActivity;
import com.qihoo360.news.model.News;

import replacement.Servers;

/** The personal centre (right pane of MainActivity): counters, timeline, like and reply from it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

    @Test
    public void showsCountersAndTimelineWhereItLikesAndReplies() {
        final Servers servers = Harness.startServers();
        CommentsHarness.loginWeibo();
        CommentsHarness.favour(CommentsHarness.news(servers, "1002"));
        News commented = CommentsHarness.news(servers, "1001");
        // The comment's id, used later to read its like count.
        String cid = CommentsHarness.postComment(commented, "稳增长很重要");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View pane = CommentsHarness.personalCentre(main);
        ListView list = (ListView) pane.findViewById(R.id.news_list);
        CommentsHarness.waitForRows(list, 2);
        // The rows being present does not show the counters are filled, so the comment count is
        // polled.
        Harness.waitUntil("the counters", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(text(pane.findViewById(R.id.tv_mycomment_count)));
            }
        });
        assertEquals("1", text(pane.findViewById(R.id.tv_mycollection_count)));
        assertEquals("微博读者", text(pane.findViewById(R.id.tv_sina_name)));
        // Row 0 is the comment, with its text and its news title. Row 1 is the favourite.
        assertTrue(row(list, 0).contains(" 评论了") && row(list, 0).contains("稳增长很重要")
                && row(list, 0).contains("国务院部署进一步做好稳增长工作"));
        assertTrue(row(list, 1).contains(" 收藏了")
                && row(list, 1).contains("多国领导人出席经济论坛 共商复苏之策"));

        // like the comment's entry (the comment gets the like); a second like is refused
        list.getChildAt(0).findViewById(R.id.button_item_zan).performClick();
        // waitForLikes counts like requests reaching the server. The second click is therefore
        // awaited as request 2, while the stored count stays at 1.
        CommentsHarness.waitForLikes(servers, 1);
        assertEquals(1, CommentsHarness.likes("1001", cid));
        list.getChildAt(0).findViewById(R.id.button_item_zan).performClick();
        CommentsHarness.waitForLikes(servers, 2);
        assertEquals(main.getString(R.string.zan_already_zan), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CommentsHarness.likes("1001", cid));

        // reply to it: comment/reply, and the reply heads the timeline
        list.getChildAt(0).findViewById(R.id.image_view_item_comment).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The reply screen starts with the quoted comment, prefixed with // @ and the reader's
        // name.
        assertEquals(" // @微博读者: 稳增长很重要", started.intent.getStringExtra("text"));
        Intent result = CommentsHarness.send(Robolectric.buildActivity(SendCommntActivity.class, started.intent)
                .setup().get(), "再补充一句");
        // The reply went to the comment/reply endpoint with rfid equal to the fid extra and fp=1.
        Map<String, String> asked = servers.requests("jk.news.test/index.php?ro=comment&ra=reply").get(0);
        assertEquals(started.intent.getStringExtra("fid"), asked.get("rfid"));
        assertEquals("1", asked.get("fp"));
        // The server stores the typed reply followed by the quote.
        assertEquals("再补充一句 // @微博读者: 稳增长很重要", servers.news.comments(commented.getU()).get(0));
        // The result is delivered by hand, because the built SendCommntActivity does not return it
        // to the main activity. The timeline then grows to three rows.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        CommentsHarness.waitForRows(list, 3);
        assertTrue(row(list, 0).contains("再补充一句 // @微博读者: 稳增长很重要"));
    }
}
