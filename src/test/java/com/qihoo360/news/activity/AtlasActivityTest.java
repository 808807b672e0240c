/*
 * Drives the picture gallery end to end. The app starts with an SD card, and a tap on a row in tab
 * 4 (channel id img) starts an Intent that builds AtlasActivity. The test checks the title,
 * caption and page counter on the first picture, pages to the second, waits until that picture is
 * cached, then saves it.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.imageUtils.ImageToSdcard;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.image.TouchImagePager;

@RunWith(RobolectricTestRunner.class)
public class AtlasActivityTest {

    @Test
    public void galleryPagesThroughImagesAndSavesOne() {
        Harness.startServers();
        MainActivity main = Articles.start();
        final AtlasActivity atlas = Articles.open(AtlasActivity.class,
                Articles.tap(main, Articles.list(main, 4, "img"), "航拍秋日梯田 层层叠叠美如画"));
        final TouchImagePager pager = (TouchImagePager) atlas.findViewById(R.id.viewpager);
        Harness.waitFor("the pictures", new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        assertEquals("航拍秋日梯田 层层叠叠美如画", text(atlas, R.id.title));
        assertEquals("梯田在阳光下呈现金黄色", text(atlas, R.id.summary));
        // The counter is split over two TextViews whose texts, joined, read 1/3 for the first of
        // three pictures.
        assertEquals("1/3", text(atlas, R.id.count1) + text(atlas, R.id.count2));

        // The caption and counter are asserted right after the page change, with no wait in
        // between.
        pager.setCurrentItem(1);
        assertEquals("农民在田间收割稻谷", text(atlas, R.id.summary));
        assertEquals("2/3", text(atlas, R.id.count1) + text(atlas, R.id.count2));
        final String url = "http://images.example/img/3001_2.png?size=640x480";
        // The save button is tapped only after ImageToSdcard reports the second picture's URL as
        // cached.
        Harness.waitFor("the second picture", new Callable<Boolean>() {
            public Boolean call() {
                return ImageToSdcard.isExist(url);
            }
        });
        atlas.findViewById(R.id.ziti).performClick();
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The saved file is named by the MD5 code of the picture URL plus .jpg, sits in the public
        // Pictures directory and must not be empty.
        assertTrue(new File(pictures, BaseUtil.getMD5code(url) + ".jpg").length() > 0);
    }

    private static String text(AtlasActivity atlas, int id) {
        return ((TextView) atlas.findViewById(id)).getText().toString();
    }
}
