/*
 * Exercises the about screen reached from settings against the replacement servers. It covers each
 * outcome of the version check (newer, same, no server, automatic check from the main screen) and
 * the three about pages. Each test restarts the servers on a fresh install, then goes main →
 * settings → about through real clicks and the Intents they send. Results are read from
 * Robolectric's shadows of dialogs, toasts, notifications and started activities. prompted and
 * waitForPrompt look only at the latest dialog, so an earlier dialog still showing in the same
 * test also counts.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.Device;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;

import replacement.Servers;

/** 关于 (settings → about): the version, the update check and the about pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * A dialog created and then dismissed does not count.
     */
    static boolean prompted() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    static void waitForPrompt() {
        Harness.waitUntil("the update prompt", new Callable<Boolean>() {
            public Boolean call() {
                return prompted();
            }
        });
    }

    @Test
    public void newerVersionIsDownloaded() throws Exception {
        // The download needs a mounted card. sdCard re-reads the app's SD folder after mounting,
        // and the fresh install inside startServers reads it again with the card still mounted.
        Device.sdCard();
        Servers s = Harness.startServers();
        AboutActivity about = Device.fromSettings(R.id.about, AboutActivity.class);
        // Raised only after navigating, so any check made while the main screen and settings start
        // still finds version 1.
        s.news.setVersion(2);
        about.findViewById(R.id.about_check_update).performClick();
        waitForPrompt();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("阅读体验优化\n修复已知问题", ((TextView) prompt.findViewById(R.id.dialog_content)).getText().toString());
        // get(0) is the first version request; it sent v as "1", the installed version.
        assertEquals("1", s.requests("jk.news.test/api/newsreader/version.json").get(0).get("v"));

        // the first notification is the progress one, the last says done; then the installer is opened
        prompt.findViewById(R.id.dialog_positive).performClick();
        NotificationManager nm = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = null;
        Intent install = null;
        // Runs main-looper tasks one at a time instead of idling them all, so the first
        // notification is caught before later updates replace it. On an empty queue it sleeps 5 ms
        // so the download thread can post more. It stops at the installer Intent or after 15 s.
        for (long end = System.currentTimeMillis() + 15000; install == null && System.currentTimeMillis() < end;) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (progress == null && !shadowOf(nm).getAllNotifications().isEmpty()) {
                progress = shadowOf(nm).getAllNotifications().get(0);
            }
            // getNextStartedActivity takes the Intent off the queue, so each pass checks only for
            // a new start.
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("正在下载", progress.tickerText.toString());
        assertEquals(R.layout.notification_download, progress.contentView.getLayoutId());
        // After the loop, the first notification reads 下载完成, while progress, captured earlier,
        // read 正在下载.
        assertEquals("下载完成", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/newsreader/apk/newsreader.apk"));
        // Opening the file as a zip and finding version.txt shows the served archive was saved
        // whole, not just that a file exists.
        assertNotNull(new ZipFile(install.getData().getPath()).getEntry("version.txt"));
    }

    @Test
    public void sameVersionIsUpToDate() {
        Harness.startServers();
        AboutActivity about = Device.fromSettings(R.id.about, AboutActivity.class);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        Button check = (Button) about.findViewById(R.id.about_check_update);
        check.performClick();
        // The label changes as soon as the click is handled, before any looper idle. It only
        // returns to 检查更新 once the answer is handled, so the toast is read after that.
        assertEquals("正在检查更新…", check.getText().toString());
        Device.waitForText(check, "检查更新");
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(prompted());
    }

    @Test
    public void aboutPagesOpen() {
        Harness.startServers();
        AboutActivity about = Device.fromSettings(R.id.about, AboutActivity.class);
        // Parallel arrays: row i opens a page titled titles[i] that loads pages[i].html.
        int[] rows = {R.id.about_licence, R.id.about_privacy, R.id.about_experience};
        String[] titles = {"软件许可协议", "隐私保护", "用户体验计划"};
        String[] pages = {"license", "privacy", "experience"};
        for (int i = 0; i < rows.length; i++) {
            // Each pass clicks a row of the same about screen and builds Web_Activity from the
            // Intent that click just sent.
            Web_Activity web = Device.open(about, rows[i], Web_Activity.class).get();
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.webview_title)).getText().toString());
            WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.container)).getChildAt(0);
            assertEquals("http://jk.news.test/newsreader/" + pages[i] + ".html?", shadowOf(page).getLastLoadedUrl());
        }
    }

    /** The check the main screen makes by itself prompts on Wi-Fi only; a check by hand without a server says so. */
    @Test
    public void autoCheckAndNoServer() {
        Servers s = Harness.startServers();
        s.news.setVersion(2);
        // This first main screen runs on Robolectric's default mobile data. Its check is sent, as
        // the wait for its request shows, but neither a prompt nor a toast follows.
        Robolectric.buildActivity(MainActivity.class).setup();
        Device.requests(s, "jk.news.test/api/newsreader/version.json", 1);
        Harness.settle();
        assertFalse(prompted());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        Device.onWifi();
        // After the switch to Wi-Fi, a second main screen makes the same check and this time
        // prompts.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForPrompt();

        AboutActivity about = Device.fromSettings(R.id.about, AboutActivity.class);
        // Stopped only after the about screen is open, so navigation still had servers; the check
        // by hand then has none to reach.
        Servers.stop();
        about.findViewById(R.id.about_check_update).performClick();
        Device.waitForToast("网络不给力，请稍后再试");
    }
}
