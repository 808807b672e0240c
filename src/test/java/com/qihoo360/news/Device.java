package com.qihoo360.news;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.qihoo360.news.activity.GeneralSettingsActivity;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.utils.Constants;

/** The device states and screens the settings tests share: Wi-Fi, an SD card, the settings opened from the main screen. */
public final class Device {

    private Device() {
    }

    /** Wi-Fi instead of Robolectric's default mobile data. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A mounted SD card whose app folder (Constants.SD_APP_DIR, kept across tests) is empty. */
    public static File sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Constants.SD_APP_DIR);
        delete(dir);
        return dir;
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                delete(c);
            }
        }
        f.delete();
    }

    /** As Harness.waitUntil, also running the looper's delayed work (tab switches, animations). */
    public static void waitFor(String what, final Callable<Boolean> condition) {
        Harness.waitUntil(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }

    /** Opens the settings from the personal centre's settings row, with the Intent the row sends. */
    public static GeneralSettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.pc_setting).performClick();
        return Robolectric.buildActivity(GeneralSettingsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }
}
