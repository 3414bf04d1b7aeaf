// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter: adds the brightness
// (-1..1, 0 = unchanged) to each colour channel, on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        float add = brightness * 255f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = argb(p >>> 24, ((p >> 16) & 0xff) + add, ((p >> 8) & 0xff) + add, (p & 0xff) + add);
        }
    }
}
