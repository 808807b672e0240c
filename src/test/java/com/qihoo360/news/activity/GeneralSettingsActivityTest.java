package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.qihoo360.news.Device;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.utils.BaseUtil;

import replacement.Servers;

/** The settings screen (personal centre → 设置): pictures on mobile data, auto offline on Wi-Fi, clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsActivityTest {

    /** The main screen with its first channel shown. */
    static MainActivity loadMain() {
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

    static ListView newsList(MainActivity main) {
        return (ListView) main.findViewById(R.id.main_viewpager).findViewById(R.id.news_list);
    }

    /** Rows of the shown news list that hold a picture. */
    static int rowsWithPictures(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.news_img0) != null || row.findViewById(R.id.news_img1) != null) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void noImagesOnMobileData() {
        final Servers s = Harness.startServers();
        MainActivity main = loadMain();
        final ListView list = newsList(main);
        assertTrue(rowsWithPictures(list) > 0);

        GeneralSettingsActivity settings = Device.openSettings(main);
        settings.findViewById(R.id.no_images_without_wifi).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.no_images_without_wifi_switch)).isChecked());

        // back on the main screen (mobile data), a refresh asks for news without pictures and shows none
        final String title = s.news.addNews("domestic", "无图新闻", "摘要").get("t").getAsString();
        s.clearRequests();
        main.findViewById(R.id.title_logo).performClick();
        Harness.waitUntil("the refreshed list", new Callable<Boolean>() {
            public Boolean call() {
                return Harness.texts(list).contains(title);
            }
        });
        Harness.settle();
        List<Map<String, String>> asked = s.requests("jk.news.test/youlike");
        assertEquals("1", asked.get(0).get("nopic"));
        assertEquals("0", asked.get(0).get("net"));
        assertEquals(0, rowsWithPictures(list));

        // on Wi-Fi the setting does not apply: the domestic channel comes with its pictures
        Device.onWifi();
        s.clearRequests();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(6);
        final ListView domestic = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, 6)).getView()
                .findViewById(R.id.news_list);
        Device.waitFor("the domestic channel", new Callable<Boolean>() {
            public Boolean call() {
                return !s.requests("jk.news.test/youlike").isEmpty() && rowsWithPictures(domestic) > 0;
            }
        });
        assertEquals("0", s.requests("jk.news.test/youlike").get(0).get("nopic"));
    }

    @Test
    public void autoOfflineOnWifi() {
        Device.sdCard();
        final Servers s = Harness.startServers();
        MainActivity main = loadMain();
        GeneralSettingsActivity settings = Device.openSettings(main);
        CheckBox box = (CheckBox) settings.findViewById(R.id.auto_offline_with_wifi_switch);
        assertTrue(box.isChecked());
        settings.findViewById(R.id.auto_offline_with_wifi).performClick();
        assertFalse(box.isChecked());
        Device.onWifi();

        // switched off: a channel opened on Wi-Fi loads its list only
        s.clearRequests();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(6);
        Device.waitFor("the domestic channel", new Callable<Boolean>() {
            public Boolean call() {
                return !s.requests("jk.news.test/youlike").isEmpty();
            }
        });
        Harness.settle();
        assertEquals("domestic", s.requests("jk.news.test/youlike").get(0).get("c"));
        assertTrue(s.requests("zm.news.test/newsTrans").isEmpty());

        // switched on: the next channel's articles are downloaded for offline reading
        settings.findViewById(R.id.auto_offline_with_wifi).performClick();
        assertTrue(box.isChecked());
        final String url = s.news.channelNews("social", "").get(0).get("u").getAsString();
        String title = s.news.channelNews("social", "").get(0).get("t").getAsString();
        pager.setCurrentItem(8);
        Device.waitFor("the social articles", new Callable<Boolean>() {
            public Boolean call() {
                for (Map<String, String> r : s.requests("zm.news.test/newsTrans")) {
                    if (url.equals(r.get("u"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        Harness.settle();
        assertTrue(BaseUtil.getNewsStringResult(settings, url).contains(title));
    }

    @Test
    public void clearCache() throws IOException {
        File dir = Device.sdCard();
        File article = new File(dir, "files/article");
        File apk = new File(dir, "apk/old.apk");
        article.getParentFile().mkdirs();
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(article);
        out.write(new byte[1024]);
        out.close();
        out = new FileOutputStream(apk);
        out.write(new byte[3 * 1024 * 1024]);
        out.close();
        Harness.startServers();
        GeneralSettingsActivity settings = Device.openSettings(loadMain());
        final TextView size = (TextView) settings.findViewById(R.id.cache_size_desc);
        Harness.waitUntil("the cache size", new Callable<Boolean>() {
            public Boolean call() {
                return "3MB".equals(size.getText().toString());
            }
        });

        settings.findViewById(R.id.clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Harness.waitUntil("the cleared cache", new Callable<Boolean>() {
            public Boolean call() {
                return "已清空".equals(size.getText().toString());
            }
        });
        assertFalse(article.exists());
        assertFalse(apk.exists());
    }
}
