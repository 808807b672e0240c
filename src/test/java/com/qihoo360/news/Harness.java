package com.qihoo360.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.qihoo360.news.db.BaseDao;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.Constants;
import com.qihoo360.news.utils.ToastHelper;

import replacement.Servers;

/** What the tests share: the replacement servers on their sample data, the device, waiting on the main looper. */
public final class Harness {

    private Harness() {
    }

    /** Starts the replacement servers afresh on a fresh install and gives the device the IMEI a phone has. */
    public static Servers startServers() {
        freshInstall();
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        return Servers.restart();
    }

    /**
     * A fresh install in a new process: Robolectric gives each test new app data and SD card folders, but the JVM
     * keeps the app's singletons (the database, the image loader, the toast helper) and the SD folder it read first.
     */
    public static void freshInstall() {
        ReflectionHelpers.setStaticField(BaseDao.class, "baseDao", null);
        ReflectionHelpers.setStaticField(ImageLoad.class, "instence", null);
        ReflectionHelpers.setStaticField(ToastHelper.class, "instance", null);
        Constants.SD_APP_DIR = BaseUtil.getAppSdRootPath();
    }

    /** Runs the main looper until the condition holds (background tasks run on their own threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** As waitUntil, the main looper's clock going on too, so that the screens' delayed posts are handled. */
    public static void waitFor(String what, final Callable<Boolean> condition) {
        waitUntil(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return false;
            }
        });
    }

    /** Lets queued work and short background tasks finish. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static ArrayList<String> texts(View view) {
        ArrayList<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, ArrayList<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
