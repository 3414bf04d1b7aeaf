// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup: applies its filters one
// after the other, each to the previous one's output, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = new ArrayList<>();
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }

    @Override
    protected void filterPixels(int[] pixels, int width, int height) {
        for (GPUImageFilter filter : filters) {
            filter.filterPixels(pixels, width, height);
        }
    }
}
