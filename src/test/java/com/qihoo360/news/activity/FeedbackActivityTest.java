/*
 * Checks the feedback screen opened from settings. Filled text and contact are POSTed once to the
 * feedback server, and its thanks closes the screen. Empty text is refused by the screen itself,
 * while whitespace-only text is refused by the server and the screen stays open.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.Device;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;

import replacement.Servers;

/** 意见反馈 (settings → feedback): the text and the contact go to the feedback server, whose answer is shown. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendFeedback() {
        Servers s = Harness.startServers();
        FeedbackActivity feedback = Device.fromSettings(R.id.feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.content)).setText("字体可以再大一些");
        ((EditText) feedback.findViewById(R.id.contact)).setText("reader@example.com");
        feedback.findViewById(R.id.send_btn).performClick();
        Device.waitForToast("感谢您的反馈");
        assertTrue(feedback.isFinishing());
        List<Map<String, String>> got = s.requests("fk.news.test/index.php");
        // The single tap gives exactly one request.
        assertEquals(1, got.size());
        assertEquals("字体可以再大一些", got.get(0).get("content"));
        assertEquals("reader@example.com", got.get(0).get("contact"));
        assertEquals("POST", got.get(0).get("_method"));
    }

    @Test
    public void emptyContentIsRefused() {
        Servers s = Harness.startServers();
        FeedbackActivity feedback = Device.fromSettings(R.id.feedback, FeedbackActivity.class);
        // With the content field left empty, the screen refuses the send itself.
        feedback.findViewById(R.id.send_btn).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        // Settling first lets any request the tap might have started be recorded before the check
        // that none was.
        Harness.settle();
        assertTrue(s.requests("fk.news.test/index.php").isEmpty());

        // blank text passes the screen's check; the server refuses it and the screen stays open
        ((EditText) feedback.findViewById(R.id.content)).setText("   ");
        feedback.findViewById(R.id.send_btn).performClick();
        Device.waitForToast("反馈内容不能为空");
        // On the server's refusal the screen stays open and keeps the typed text.
        assertFalse(feedback.isFinishing());
        assertEquals("   ", ((EditText) feedback.findViewById(R.id.content)).getText().toString());
    }
}
