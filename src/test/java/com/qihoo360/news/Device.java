package com.qihoo360.news;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.activity.GeneralSettingsActivity;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.utils.Constants;

import replacement.Servers;

/** What the settings tests share: device states (Wi-Fi, SD card), the main and settings screens, waits. */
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

    /** A mounted SD card with the app's folder of a fresh install. */
    public static File sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Harness.freshInstall();
        return new File(Constants.SD_APP_DIR);
    }

    /** The main screen with its first channel shown. */
    public static MainActivity loadMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = newsList(main);
        Harness.waitUntil("the first channel", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        Harness.settle();
        return main;
    }

    public static ListView newsList(MainActivity main) {
        return (ListView) main.findViewById(R.id.main_viewpager).findViewById(R.id.news_list);
    }

    /** Waits until the servers have answered n requests under key (see Servers.requests); returns them. */
    public static List<Map<String, String>> requests(final Servers s, final String key, final int n) {
        Harness.waitUntil(n + " requests to " + key, new Callable<Boolean>() {
            public Boolean call() {
                return s.requests(key).size() >= n;
            }
        });
        return s.requests(key);
    }

    public static void waitForToast(final String text) {
        Harness.waitUntil("the toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void waitForText(final TextView view, final String text) {
        Harness.waitUntil("the text " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /** Opens the settings from the personal centre's settings row, with the Intent the row sends. */
    public static GeneralSettingsActivity openSettings(MainActivity main) {
        return open(main, R.id.pc_setting, GeneralSettingsActivity.class).get();
    }

    /** Clicks a view of a screen and builds the activity it starts, with the Intent it sent. */
    public static <T extends Activity> ActivityController<T> open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Opens a screen from a row of the settings opened from a new main screen. */
    public static <T extends Activity> T fromSettings(int row, Class<T> screen) {
        return open(openSettings(Robolectric.buildActivity(MainActivity.class).setup().get()), row, screen).get();
    }
}
