/*
 * Draws a bitmap stretched to the drawable's bounds, with a white bold label centred over it. The
 * constructor measures the label once, so the intrinsic size is fixed. That size is the text size
 * plus padding, grown to the icon size if the icon is larger.
 */
package com.qihoo360.news.imageUtils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** A badge for a title: the icon with the count text ("123", "5K+", "2W+") drawn centred on it. */
public class CanvasDrawable extends Drawable {

    private Bitmap icon;
    private String text;
    private Paint paint;
    private int width;
    private int height;

    public CanvasDrawable(Resources res, Bitmap icon, String text) {
        this.icon = icon;
        // A null label is drawn as an empty string.
        this.text = text == null ? "" : text;
        float density = res.getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(11 * density);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Sizes scale with screen density. At density 2 the text is 22px and the padding 8px, so
        // the width is the text width plus 16px and the height is the line height plus 8px.
        int padding = (int) (4 * density);
        width = (int) Math.ceil(paint.measureText(this.text)) + 2 * padding;
        height = (int) Math.ceil(fm.descent - fm.ascent) + padding;
        if (icon != null) {
            width = Math.max(width, icon.getWidth());
            height = Math.max(height, icon.getHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (icon != null) {
            // A null source rect draws the whole bitmap, stretched to the bounds.
            canvas.drawBitmap(icon, null, bounds, paint);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so subtracting the average of ascent and descent moves the baseline
        // down and centres the glyphs. For example, ascent -20 and descent 6 put the baseline 7px
        // below the centre.
        float y = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, bounds.exactCenterX(), y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the icon can have transparent pixels and the alpha can
        // be lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
