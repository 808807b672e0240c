/*
 * Checks the crash path. A recording default handler stands in for the platform's, and
 * CrashHandler is installed over it. An exception thrown on a worker thread must both reach that
 * earlier handler and start CrashReportActivity with the stack trace. The report screen built from
 * that Intent then sends the trace to the log server and closes.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qihoo360.news.Device;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.utils.CrashHandler;

import replacement.Servers;

/** Crash report: an uncaught exception opens CrashReportActivity, which sends the trace to the log server. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportActivityTest {

    @Test
    public void crashIsReported() throws Exception {
        Servers s = Harness.startServers();
        // the handler the platform has before the app starts (Android's kills the process; this one keeps the error)
        final List<Throwable> platform = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                platform.add(e);
            }
        });
        // Init must come after the recording handler is set, because the assertion below expects
        // the exception to reach that handler too.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());

        Thread worker = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("缓存数据损坏");
            }
        });
        worker.start();
        // Joining waits for the worker's uncaught-exception handling to finish before anything is
        // asserted.
        worker.join();
        assertEquals("缓存数据损坏", platform.get(0).getMessage());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        String trace = intent.getStringExtra("crashInfo");
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: 缓存数据损坏"));
        // The trace includes the frame of the anonymous Runnable declared in this test class.
        assertTrue(trace, trace.contains("CrashReportActivityTest"));

        CrashReportActivity report = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
        report.findViewById(R.id.btn_send_crash).performClick();
        assertTrue(report.isFinishing());
        Map<String, String> sent = Device.requests(s, "jk.news.test/logback", 1).get(0);
        assertEquals("POST", sent.get("_method"));
        // The log field of the POST must equal the trace from the Intent character for character.
        assertEquals(trace, sent.get("log"));
    }
}
