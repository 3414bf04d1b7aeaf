package com.tormero.collage.photoeditor.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

public class ImageOperation {

    /** Longest side of the bitmaps made for backdrops. */
    private static final int BACKDROP_SIZE = 512;

    /**
     * A copy scaled down (never up) so that its longer side is at most BACKDROP_SIZE.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap) {
        float scale = Math.min(1f, (float) BACKDROP_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Scales the bitmap down by scale (1 keeps its size) and blurs it with three box-blur passes of
     * the given radius, which come close to a gaussian blur. A radius below 1 only copies.
     */
    public static Bitmap getBlurredBitmap(Bitmap bitmap, int scale, int radius) {
        int w = Math.max(1, bitmap.getWidth() / Math.max(1, scale));
        int h = Math.max(1, bitmap.getHeight() / Math.max(1, scale));
        Bitmap out = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One running-sum box blur along rows (horizontal) or columns, clamping at the edges.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[start + Math.min(len - 1, Math.max(0, i)) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int in = src[start + Math.min(len - 1, i + r + 1) * step];
                int outP = src[start + Math.max(0, i - r) * step];
                a += (in >>> 24) - (outP >>> 24);
                red += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
                blue += (in & 0xff) - (outP & 0xff);
            }
        }
    }

    /**
     * The backdrop behind a picture-in-picture frame: the photo centre-cropped to the screen's
     * aspect ratio and blurred.
     */
    public static Bitmap prepareBackground(Bitmap bitmap, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float aspect = (float) metrics.widthPixels / metrics.heightPixels;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = Math.round(w / aspect);
        if (cropH > h) {
            cropH = h;
            cropW = Math.round(h * aspect);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, Math.max(1, cropW), Math.max(1, cropH));
        return getBlurredBitmap(cropped, 1, 20);
    }

    /**
     * A copy rotated clockwise by the given degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
