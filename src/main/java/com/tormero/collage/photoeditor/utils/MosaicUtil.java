/*
 * Pixelates a bitmap by reading all its pixels into one array, averaging each square block channel
 * by channel and writing that average back over the block. The array is then copied into a new
 * ARGB_8888 bitmap, and the source bitmap is only read.
 */
package com.tormero.collage.photoeditor.utils;

import android.graphics.Bitmap;

public class MosaicUtil {

    /**
     * A pixelated copy: square blocks (1/40 of the longer side, at least 2 px) each filled with
     * their average colour.
     */
    public static Bitmap getMosaicBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int block = Math.max(2, Math.max(w, h) / 40);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                // Blocks at the right and bottom edges are clipped; for w = 1010 and a block of
                // 25, the last column of blocks runs from x = 1000 to 1010.
                int ye = Math.min(h, by + block), xe = Math.min(w, bx + block);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = by; y < ye; y++) {
                    for (int x = bx; x < xe; x++) {
                        int p = pixels[y * w + x];
                        a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    }
                }
                // n counts the clipped area, so an edge block averages only its own pixels.
                int n = (ye - by) * (xe - bx);
                int avg = (int) ((a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n));
                for (int y = by; y < ye; y++) {
                    for (int x = bx; x < xe; x++) {
                        pixels[y * w + x] = avg;
                    }
                }
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
