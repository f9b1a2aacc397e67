package com.draravan.cfpapp.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class MapUtils {

    /**
     * Returns a new dstWidth x dstHeight bitmap: the source scaled to fit the destination less the
     * (dx, dy) offset, over a copy of its shape in the given colour, moved by (dx, dy) and blurred
     * by size px. Example: a 40x40 marker with dstHeight 50 and dy 10 keeps its size and gets
     * its shadow in the 10 extra rows below. The source bitmap is left as it was.
     */
    public static Bitmap addShadow(Bitmap source, int dstHeight, int dstWidth, int color, int size, float dx, float dy) {
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                new RectF(0, 0, dstWidth - dx, dstHeight - dy), Matrix.ScaleToFit.CENTER);
        Matrix shadowMatrix = new Matrix(fit);
        shadowMatrix.postTranslate(dx, dy);

        // The shadow's shape is the source's alpha channel.
        Bitmap mask = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ALPHA_8);
        new Canvas(mask).drawBitmap(source, shadowMatrix, null);

        Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(color);
        if (size > 0) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
        }
        // An alpha-only bitmap is drawn in the paint's colour.
        canvas.drawBitmap(mask, 0, 0, shadowPaint);
        canvas.drawBitmap(source, fit, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        mask.recycle();
        return result;
    }
}
