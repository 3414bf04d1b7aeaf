// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter: replaces each pixel
// by its luminance grey (0.2125 r + 0.7154 g + 0.0721 b), on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float grey = 0.2125f * ((p >> 16) & 0xff) + 0.7154f * ((p >> 8) & 0xff) + 0.0721f * (p & 0xff);
            pixels[i] = argb(p >>> 24, grey, grey, grey);
        }
    }
}
