/*
 * Picasso transformation that draws the source through a clamped bitmap shader into a new
 * ARGB_8888 bitmap of the same size, as one anti-aliased rounded rectangle. The margin band and
 * the cut corners stay transparent, and the source is recycled once the output is a different
 * bitmap.
 */
package com.dordevex.videostatus.videosongstatus.support;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds a bitmap's corners by radius pixels, inset by margin pixels.
 */
public class RoundedCornerTransform implements Transformation {
    private int radius;
    private int margin;

    public RoundedCornerTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // The rectangle is inset margin pixels on every side: a 100x80 source with margin 4 spans
        // 4,4 to 96,76.
        RectF rect = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
        new Canvas(output).drawRoundRect(rect, radius, radius, paint);
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so both parameters appear in it and differently
        // rounded results don't share a cache entry.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
