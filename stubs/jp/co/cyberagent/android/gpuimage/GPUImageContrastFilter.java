// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter: scales each colour
// channel's distance from mid-grey by the contrast (1 = unchanged), on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = argb(p >>> 24, stretch((p >> 16) & 0xff), stretch((p >> 8) & 0xff), stretch(p & 0xff));
        }
    }

    private float stretch(int channel) {
        return (channel - 127.5f) * contrast + 127.5f;
    }
}
