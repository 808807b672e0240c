/*
 * Binds one ImageView to an image load. setUrl stores the url in the view's tag, and each result
 * is applied only if the tag still holds that url. This drops results meant for a view that has
 * since been bound to another url. Success hides the loading bar and shows the image. Failure
 * hides the bar, shows the fail image if one is set, and retags the view.
 */
package com.qihoo360.news.imageUtils;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.news.widget.image.TouchImageView;

/** Shows a loaded image in its ImageView, unless the view has been bound to another url meanwhile. */
public class ImageCallback {

    private ImageView imageView;
    private View loadingBar;
    private int failImageRes;

    public ImageCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageCallback(ImageView imageView, View loadingBar) {
        this.imageView = imageView;
        this.loadingBar = loadingBar;
    }

    public void setFailImageRes(int failImageRes) {
        this.failImageRes = failImageRes;
    }

    void setUrl(String url) {
        imageView.setTag(url);
    }

    private boolean isCurrent(String url) {
        // url.equals returns false for a null or different tag. The tag is the only record of the
        // wanted url, so other code must not overwrite it while a load is pending.
        return url.equals(imageView.getTag());
    }

    void imageLoaded(BitmapDrawable drawable, String url) {
        if (!isCurrent(url)) {
            return;
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (imageView instanceof TouchImageView) {
            ((TouchImageView) imageView).setLoadFailed(false);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(drawable);
    }

    void imageLoadFailed(String url) {
        if (!isCurrent(url)) {
            return;
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        // A failImageRes of 0 means no fail image, so the view keeps whatever it showed before.
        if (failImageRes != 0) {
            if (imageView instanceof TouchImageView) {
                ((TouchImageView) imageView).setLoadFailed(true);
            }
            imageView.setImageResource(failImageRes);
        }
        // After retagging, a later result for the same url no longer matches and is ignored.
        imageView.setTag("NO");
    }
}
