package com.syteza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

/**
 * Blurred, darkened copies of a picture (the wallpaper behind the main screen): the picture is
 * scaled down and back up with filtering, which blurs it, and a translucent black is laid over it.
 */
public class ZuiBlur {
    private static final int SCALE = 8;
    private static final int MASK = Color.argb(0x66, 0, 0, 0);

    public static BitmapDrawable generateBlackMaskDrawable(Context context, BitmapDrawable source) {
        Bitmap src = source.getBitmap();
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, w / SCALE), Math.max(1, h / SCALE), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(blurred).drawColor(MASK);
        return new BitmapDrawable(context.getResources(), blurred);
    }
}
