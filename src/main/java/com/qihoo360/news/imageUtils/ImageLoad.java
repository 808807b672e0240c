/*
 * A lazily created singleton serves images from an LRU memory cache, then a disk cache, then the
 * network. Callers bind an ImageCallback through loadBitmap. Memory hits are delivered at once on
 * the calling thread. Other loads run on a three-thread pool and post their result to the main
 * looper. setScrolling(true) queues new tasks, and setScrolling(false) submits all queued ones.
 */
package com.qihoo360.news.imageUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.qihoo360.news.httpUtils.HttpUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images: memory cache (key url + type), then the SD cache, then the network on a small thread pool.
 * Results reach the ImageCallback on the UI thread. While a list scrolls, network and SD loads wait.
 */
public class ImageLoad {

    private static ImageLoad instence;

    private LruCache<String, BitmapDrawable> memoryCache;
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private ArrayList<Runnable> pending = new ArrayList<Runnable>();
    private boolean isScrolling;

    private ImageLoad() {
        // One eighth of the heap limit, in bytes, to match sizeOf; for example, a 64 MB limit
        // gives an 8 MB cache.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, BitmapDrawable>(maxSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // Counts the bitmap's pixel bytes. For example, a 100x100 ARGB_8888 bitmap has
                // 400-byte rows and counts 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * synchronized so that two threads racing on first use build only one instance.
     */
    public static synchronized ImageLoad getInstence() {
        if (instence == null) {
            instence = new ImageLoad();
        }
        return instence;
    }

    public BitmapDrawable getBitmapFromCache(String key) {
        return memoryCache.get(key);
    }

    public void loadBitmap(Context context, String url, ImageCallback callback, int type, boolean isLoadImage) {
        loadBitmap(context, url, callback, type, isLoadImage, false);
    }

    /** @param isAvatar avatars load even in no-image mode */
    public void loadBitmap(Context context, final String url, final ImageCallback callback, final int type,
            boolean isLoadImage, boolean isAvatar) {
        // An empty url returns without touching the callback, so the view keeps its old tag and
        // image.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The tag is set before any lookup, so a load finishing later for an earlier url bound to
        // the same view is ignored.
        callback.setUrl(url);
        // The key joins url and type because the decode depends on type. For example, url "a.jpg"
        // with type 1 is stored as "a.jpg1".
        BitmapDrawable cached = memoryCache.get(url + type);
        if (cached != null) {
            callback.imageLoaded(cached, url);
            return;
        }
        final Resources resources = context.getResources();
        // When isLoadImage is false, only the disk cache is tried, unless the image is an avatar.
        final boolean fromNet = isLoadImage || isAvatar;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageToSdcard.getBitmap(url, type);
                // tried stays false only when the disk missed and the network was not allowed. The
                // callback then hears nothing and the view is left as it is.
                boolean tried = bitmap != null;
                if (bitmap == null && fromNet) {
                    tried = true;
                    byte[] data = HttpUtil.getImage(url);
                    if (data != null) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                                OptionsManager.getBitmapOptions(data, type));
                        if (bitmap != null) {
                            // Only bytes that decode to a bitmap are written to disk, so downloads
                            // that fail to decode are not saved.
                            ImageToSdcard.saveFile(url, data);
                        }
                    }
                }
                if (!tried) {
                    return;
                }
                final BitmapDrawable drawable = bitmap == null ? null : new BitmapDrawable(resources, bitmap);
                if (drawable != null) {
                    memoryCache.put(url + type, drawable);
                }
                // ImageCallback touches views, so results are posted to the main looper. The
                // Handler is built on that looper, so the pool thread needs no looper of its own.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null) {
                            callback.imageLoaded(drawable, url);
                        } else {
                            callback.imageLoadFailed(url);
                        }
                    }
                });
            }
        };
        // The check and the queue share the pending lock with setScrolling, so a task cannot be
        // queued after the queue has been flushed and then be left waiting.
        synchronized (pending) {
            if (isScrolling) {
                pending.add(task);
                return;
            }
        }
        executor.execute(task);
    }

    public void setScrolling(boolean isScrolling) {
        synchronized (pending) {
            this.isScrolling = isScrolling;
            if (isScrolling) {
                return;
            }
            // Queued tasks still check the view's tag when they finish, so images for views
            // rebound while scrolling are loaded but not shown.
            for (Runnable task : pending) {
                executor.execute(task);
            }
            pending.clear();
        }
    }
}
