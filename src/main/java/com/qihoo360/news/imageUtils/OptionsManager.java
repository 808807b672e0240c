package com.qihoo360.news.imageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decoding options that scale an image down to the size its use needs. */
public class OptionsManager {

    /** Longest side in pixels by type: 0 big image, 1 thumbnail (also the Weibo share image), 2 WeChat thumbnail. */
    private static final int[] MAX_SIDES = {1280, 480, 120};

    public static BitmapFactory.Options getBitmapOptions(byte[] data, int type) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int maxSide = MAX_SIDES[type >= 0 && type < MAX_SIDES.length ? type : 0];
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (side / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }
}
