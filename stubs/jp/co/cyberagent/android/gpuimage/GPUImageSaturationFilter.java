// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter: mixes each pixel
// between its luminance grey (0) and its colour (1), beyond 1 away from the grey, on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            float grey = 0.2125f * r + 0.7154f * g + 0.0721f * b;
            pixels[i] = argb(p >>> 24, grey + (r - grey) * saturation, grey + (g - grey) * saturation,
                    grey + (b - grey) * saturation);
        }
    }
}
