package com.tormero.collage.photoeditor.activity.editor.filterscolor;

import android.graphics.Bitmap;
import android.graphics.Color;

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
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int px = Math.round(radius * Math.min(width, height) / 200f);
        if (radius > 0 && px < 1) {
            px = 1;
        }
        if (px > 0) {
            // Three box passes each way come close to a gaussian blur.
            int[] tmp = new int[pixels.length];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, tmp, width, height, px, true);
                boxBlur(tmp, pixels, width, height, px, false);
            }
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * Fixed-strength blurred copy that the mosaic tool's blur item brushes onto the photo.
     */
    public static Bitmap getBlurMosaicBitmap(Bitmap src) {
        return getBlurBitmap(src, MOSAIC_BLUR_RADIUS);
    }

    /**
     * One box pass along rows (horizontal) or columns, with a running sum over 2r+1 pixels; pixels
     * past an edge repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int k = -r; k <= r; k++) {
                int c = in[start + clamp(k, length) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xFF;
                green += (c >> 8) & 0xFF;
                blue += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int leaving = in[start + clamp(i - r, length) * step];
                int entering = in[start + clamp(i + r + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                green += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                blue += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
