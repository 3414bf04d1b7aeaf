// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter: multiplies each
// pixel's (r, g, b, a) by a 4x4 matrix given column by column (out.r = m[0]r + m[1]g + m[2]b + m[3]a, ...),
// mixed with the original by the intensity, on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private final float intensity;
    private final float[] colorMatrix;

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        float[] m = colorMatrix;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float[] in = {(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff, p >>> 24};
            float[] out = new float[4];
            for (int c = 0; c < 4; c++) {
                float sum = m[4 * c] * in[0] + m[4 * c + 1] * in[1] + m[4 * c + 2] * in[2] + m[4 * c + 3] * in[3];
                out[c] = intensity * sum + (1f - intensity) * in[c];
            }
            pixels[i] = (clamp(out[3]) << 24) | (clamp(out[0]) << 16) | (clamp(out[1]) << 8) | clamp(out[2]);
        }
    }
}
