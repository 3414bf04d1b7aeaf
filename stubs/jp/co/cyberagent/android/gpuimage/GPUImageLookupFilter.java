// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter: maps each colour through
// a lookup table image (512x512: 8x8 tiles of 64x64; blue picks the tile, red the column and green the row
// inside it, neighbouring blue tiles mixed), on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {

    private int[] table;
    private int tableWidth;
    private int tableHeight;

    public GPUImageLookupFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
        tableWidth = bitmap.getWidth();
        tableHeight = bitmap.getHeight();
        table = new int[tableWidth * tableHeight];
        bitmap.getPixels(table, 0, tableWidth, 0, 0, tableWidth, tableHeight);
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        if (table == null) {
            return;
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = ((p >> 16) & 0xff) / 255f, g = ((p >> 8) & 0xff) / 255f;
            float blue = (p & 0xff) / 255f * 63f;
            int lowTile = (int) Math.floor(blue), highTile = (int) Math.ceil(blue);
            float mix = blue - lowTile;
            int low = sample(lowTile, r, g), high = sample(highTile, r, g);
            pixels[i] = argb(p >>> 24, blend(low, high, 16, mix), blend(low, high, 8, mix), blend(low, high, 0, mix));
        }
    }

    private int sample(int tile, float r, float g) {
        int tileWidth = tableWidth / 8, tileHeight = tableHeight / 8;
        int x = (tile % 8) * tileWidth + Math.round(r * (tileWidth - 1));
        int y = (tile / 8) * tileHeight + Math.round(g * (tileHeight - 1));
        return table[y * tableWidth + x];
    }

    private static float blend(int low, int high, int shift, float mix) {
        return ((low >> shift) & 0xff) * (1f - mix) + ((high >> shift) & 0xff) * mix;
    }
}
