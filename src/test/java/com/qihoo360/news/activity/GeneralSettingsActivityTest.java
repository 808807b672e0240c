/*
 * Covers three settings against the replacement servers. For pictures on mobile data, once the
 * switch is set, a refresh asks with nopic=1 and lists no rows with pictures, while on Wi-Fi a
 * channel still asks with nopic=0. For auto offline on Wi-Fi, with the switch off, opening a
 * channel fetches only its list; with it on, opening another channel also fetches its articles
 * through newsTrans and caches them. For clearing the cache, files written to the SD card are
 * sized, then deleted once the dialog is confirmed.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.qihoo360.news.Device;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.utils.BaseUtil;

import replacement.Servers;

/** The settings screen (personal centre → 设置): pictures on mobile data, auto offline on Wi-Fi, clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsActivityTest {

    /** Rows of the shown news list that hold a picture. */
    static int rowsWithPictures(ListView list) {
        // Counts only laid-out child rows, not adapter items, so rows scrolled out of view are
        // left out; a row counts once if either picture view exists.
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.news_img0) != null || row.findViewById(R.id.news_img1) != null) {
                n++;
            }
        }
        return n;
    }

    /** Swipes the main screen to a channel tab; its news list. */
    static ListView showChannel(MainActivity main, int tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(tab);
        // instantiateItem on the pager's adapter gives the fragment held for that tab, and that
        // fragment's view holds the news list.
        return (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView()
                .findViewById(R.id.news_list);
    }

    @Test
    public void noImagesOnMobileData() {
        final Servers s = Harness.startServers();
        MainActivity main = Device.loadMain();
        final ListView list = Device.newsList(main);
        // Precondition: the default list shows pictures, so the zero asserted below comes from the
        // setting.
        assertTrue(rowsWithPictures(list) > 0);

        GeneralSettingsActivity settings = Device.openSettings(main);
        settings.findViewById(R.id.no_images_without_wifi).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.no_images_without_wifi_switch)).isChecked());

        // back on the main screen (mobile data), a refresh asks for news without pictures and shows none
        final String title = s.news.addNews("domestic", "无图新闻", "摘要").get("t").getAsString();
        // Clearing the recorded requests makes get(0) below the refresh's request.
        s.clearRequests();
        // A tap on the title logo refreshes the current list.
        main.findViewById(R.id.title_logo).performClick();
        Harness.waitUntil("the refreshed list", new Callable<Boolean>() {
            public Boolean call() {
                return Harness.texts(list).contains(title);
            }
        });
        Harness.settle();
        List<Map<String, String>> asked = s.requests("jk.news.test/youlike");
        // The refresh request carries nopic=1 and net=0, and no shown row has a picture.
        assertEquals("1", asked.get(0).get("nopic"));
        assertEquals("0", asked.get(0).get("net"));
        assertEquals(0, rowsWithPictures(list));

        // on Wi-Fi the setting does not apply: the domestic channel comes with its pictures
        Device.onWifi();
        s.clearRequests();
        // Tab 6 holds the domestic channel; the other test checks the c parameter of its request.
        final ListView domestic = showChannel(main, 6);
        Harness.waitFor("the domestic channel", new Callable<Boolean>() {
            public Boolean call() {
                return !s.requests("jk.news.test/youlike").isEmpty() && rowsWithPictures(domestic) > 0;
            }
        });
        // On Wi-Fi the same setting yields nopic=0.
        assertEquals("0", s.requests("jk.news.test/youlike").get(0).get("nopic"));
    }

    @Test
    public void autoOfflineOnWifi() {
        // The SD card is prepared before the servers and the main screen start.
        Device.sdCard();
        final Servers s = Harness.startServers();
        MainActivity main = Device.loadMain();
        GeneralSettingsActivity settings = Device.openSettings(main);
        CheckBox box = (CheckBox) settings.findViewById(R.id.auto_offline_with_wifi_switch);
        // Auto offline is on by default, and the tap below turns it off.
        assertTrue(box.isChecked());
        settings.findViewById(R.id.auto_offline_with_wifi).performClick();
        assertFalse(box.isChecked());
        Device.onWifi();

        // switched off: a channel opened on Wi-Fi loads its list only
        s.clearRequests();
        final ListView domestic = showChannel(main, 6);
        Harness.waitFor("the domestic channel", new Callable<Boolean>() {
            public Boolean call() {
                return !s.requests("jk.news.test/youlike").isEmpty() && domestic.getChildCount() > 2;
            }
        });
        Harness.settle();
        // The first list request is for the domestic channel, and no article was fetched.
        assertEquals("domestic", s.requests("jk.news.test/youlike").get(0).get("c"));
        assertTrue(s.requests("zm.news.test/newsTrans").isEmpty());

        // switched on: the next channel's articles are downloaded for offline reading
        settings.findViewById(R.id.auto_offline_with_wifi).performClick();
        assertTrue(box.isChecked());
        // The first social item is the one whose article download is waited for below.
        final String url = s.news.channelNews("social", "").get(0).get("u").getAsString();
        String title = s.news.channelNews("social", "").get(0).get("t").getAsString();
        // Tab 8 holds the social channel.
        showChannel(main, 8);
        Harness.waitFor("the social articles", new Callable<Boolean>() {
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
        // The downloaded article is stored where getNewsStringResult reads it, and it holds the
        // item's title.
        assertTrue(BaseUtil.getNewsStringResult(settings, url).contains(title));
    }

    @Test
    public void clearCache() throws IOException {
        File dir = Device.sdCard();
        File article = new File(dir, "files/article");
        File apk = new File(dir, "apk/old.apk");
        for (File f : new File[] {article, apk}) {
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            // The apk gets 3 * 1024 * 1024 = 3,145,728 bytes and the article 1024 bytes.
            out.write(new byte[f == apk ? 3 * 1024 * 1024 : 1024]);
            out.close();
        }
        Harness.startServers();
        GeneralSettingsActivity settings = Device.openSettings(Device.loadMain());
        TextView size = (TextView) settings.findViewById(R.id.cache_size_desc);
        // Together that is 3,146,752 bytes, shown as 3MB.
        Device.waitForText(size, "3MB");

        settings.findViewById(R.id.clear_cache).performClick();
        // The positive button of the clear dialog confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Device.waitForText(size, "已清空");
        // Both the article under files and the apk are removed.
        assertFalse(article.exists());
        assertFalse(apk.exists());
    }
}
