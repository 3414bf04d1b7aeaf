// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageFilter (the identity filter and base
// of every filter). The real library renders through OpenGL ES, which Robolectric lacks; this one works on the
// bitmap's pixels on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Rewrites the ARGB pixels (row by row, width x height) in place. The identity filter leaves them. */
    protected void filterPixels(int[] pixels, int width, int height) {
    }

    /** A new ARGB_8888 bitmap holding the source passed through this filter. */
    Bitmap applyTo(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        filterPixels(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    static int clamp(float value) {
        int v = Math.round(value);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    static int argb(int alpha, float red, float green, float blue) {
        return (alpha << 24) | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
    }
}
