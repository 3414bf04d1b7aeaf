// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter: pushes each pixel away
// from its four neighbours by the sharpness (0 = unchanged), on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

    /**
     * Fixed at construction in this stub, unlike the public class, whose setSharpness can change
     * it after the filter is made.
     */
    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        if (sharpness == 0f) {
            return;
        }
        int[] source = pixels.clone();
        float centre = 1f + 4f * sharpness;
        for (int y = 0; y < height; y++) {
            int up = Math.max(y - 1, 0) * width, row = y * width, down = Math.min(y + 1, height - 1) * width;
            for (int x = 0; x < width; x++) {
                int left = Math.max(x - 1, 0), right = Math.min(x + 1, width - 1);
                int p = source[row + x];
                int[] around = {source[row + left], source[row + right], source[up + x], source[down + x]};
                float[] rgb = new float[3];
                for (int c = 0; c < 3; c++) {
                    int shift = 16 - 8 * c;
                    float sum = 0f;
                    for (int n : around) {
                        sum += (n >> shift) & 0xff;
                    }
                    rgb[c] = ((p >> shift) & 0xff) * centre - sum * sharpness;
                }
                pixels[row + x] = argb(p >>> 24, rgb[0], rgb[1], rgb[2]);
            }
        }
    }
}
