/*
 * Caches downloaded image bytes as files and decodes them back into bitmaps sized for their use.
 * saveFile writes the raw bytes to the path getFile derives from the url, and isExist and
 * getBitmap look up that same path. getBitmapFromPath reads the whole file before decoding it with
 * options from OptionsManager. saveBitmapToSD works on its own: it re-encodes a bitmap as JPEG in
 * the public pictures folder. Failures are printed and turned into null or false rather than
 * thrown.
 */
package com.qihoo360.news.imageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.StreamTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/** SD-card cache of downloaded images: one file per url, named by the url's md5, under the app's SD folder. */
public class ImageToSdcard {

    private static File getFile(String url) {
        return new File(BaseUtil.getAppSdRootPath() + "images/", BaseUtil.getMD5code(url));
    }

    public static boolean isExist(String url) {
        return !TextUtils.isEmpty(url) && getFile(url).exists();
    }

    /**
     * Returns an open stream that the caller must close, or null when the file cannot be opened,
     * for example when nothing was cached for the url.
     */
    public static InputStream getBitmapStream(String url) {
        try {
            return new FileInputStream(getFile(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveFile(String url, byte[] data) {
        if (TextUtils.isEmpty(url) || data == null) {
            return;
        }
        File file = getFile(url);
        // Creates the images folder on the first save; the result is ignored, so a failure here
        // surfaces as an exception from the stream below.
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file so that isExist does not report a truncated image as
            // cached.
            file.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap getBitmap(String url, int type) {
        // An empty url or an absent file returns null before any read is attempted.
        if (!isExist(url)) {
            return null;
        }
        return getBitmapFromPath(getFile(url).getPath(), type);
    }

    public static Bitmap getBitmapFromPath(String path, int type) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            byte[] data = StreamTool.readStream(fis);
            // An empty file yields null, and so does a file that BitmapFactory cannot decode,
            // since decodeByteArray then returns null.
            if (data != null && data.length > 0) {
                // The options cap the longest side by type (0, 1, 2 give 1280, 480, 120); a 3000
                // px image with type 1 gets inSampleSize 4 and decodes to 750 px.
                return BitmapFactory.decodeByteArray(data, 0, data.length,
                        OptionsManager.getBitmapOptions(data, type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /** Saves an image for the user into the public pictures folder. */
    public static boolean saveBitmapToSD(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null) {
            return false;
        }
        // Unlike saveFile, this writes to the shared public pictures directory and gives the file
        // a .jpg name.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, BaseUtil.getMD5code(url) + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Returns compress's own result, so a false from the encoder reaches the caller; 100
            // is the highest JPEG quality.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
