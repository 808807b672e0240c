package com.qihoo360.news.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Intents to take a photo into a file and to crop it in place. */
public class TakePictrueUtils {

    /**
     * The camera writes the full-size photo into the file instead of returning a thumbnail.
     */
    public static Intent getTakePickIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * Crops the file square (aspect 1:1) and writes the result back over the same file.
     */
    public static Intent getCropIntent(File file, int outputX, int outputY) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The output size is sent only when both values are positive; 0 or less leaves the size to
        // the crop activity.
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        // No bitmap is returned in the result intent; the cropped image goes only to EXTRA_OUTPUT.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }
}
