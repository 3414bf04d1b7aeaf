package com.tormero.collage.photoeditor.activity.editor.filterscolor;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tormero.collage.photoeditor.utils.ImageOperation;

/**
 * Effect layers for the splash, blur and mosaic tools. Each method returns a new bitmap the size
 * of the input and leaves the input untouched; they work on pixel arrays only, so they may run on
 * the UI thread or in an AsyncTask.
 */
public class FilterUtils {

    /**
     * Radius used by getBlurMosaicBitmap, on the same 0..10 scale as getBlurBitmap.
     */
    private static final float MOSAIC_BLUR_RADIUS = 10f;

    /**
     * Greyscale copy: the layer that a splash shape or stroke cuts through to show the colour
     * original below.
     */
    public static Bitmap getSplashBitmap(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int grey = (int) (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c) + 0.5f);
            pixels[i] = Color.argb(Color.alpha(c), grey, grey, grey);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * Blurred copy. The radius is the editor's 0..10 scale (default 3); one step is 1/200 of the
     * shorter side, so the look does not depend on the photo's size. 0 gives a plain copy.
     */
    public static Bitmap getBlurBitmap(Bitmap src, float radius) {
        int px = Math.round(radius * Math.min(src.getWidth(), src.getHeight()) / 200f);
        if (radius > 0 && px < 1) {
            px = 1;
        }
        return ImageOperation.getBlurredBitmap(src, 1, px);
    }

    /**
     * Fixed-strength blurred copy that the mosaic tool's blur item brushes onto the photo.
     */
    public static Bitmap getBlurMosaicBitmap(Bitmap src) {
        return getBlurBitmap(src, MOSAIC_BLUR_RADIUS);
    }
}
