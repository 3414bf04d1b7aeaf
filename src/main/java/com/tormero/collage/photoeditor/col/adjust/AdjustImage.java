/*
 * Holds four image adjustments (brightness, contrast, saturation, sharpen), tracks which one is
 * selected, and turns them into GPUImage filters. The constructor builds the models.
 * setSelectedIndex changes the selection and notifies the AdjustListener. createFilters builds one
 * filter per model from that model's originValue.
 */
package com.tormero.collage.photoeditor.col.adjust;

import android.content.Context;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.models.AdjustModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class AdjustImage {
    private List<AdjustModel> adjustModels;
    private Context context;
    private AdjustListener listener;
    private int selectedIndex = 0;

    public AdjustImage(Context context, AdjustListener adjustListener) {
        this.context = context;
        this.listener = adjustListener;
        initAdjustModels();
    }

    private void initAdjustModels() {
        this.adjustModels = new ArrayList<>();
        // Each model gets a label, a key, an icon and three ascending float values. The list order
        // here is the index order that createFilters and callers of setSelectedIndex depend on.
        this.adjustModels.add(new AdjustModel(this.context.getString(R.string.brightness), "brightness", R.drawable.ic_a_brightness, -1.0f, 0.0f, 1.0f));
        this.adjustModels.add(new AdjustModel(this.context.getString(R.string.contrast), "contrast", R.drawable.ic_a_contrast, 0.5f, 1.0f, 1.5f));
        this.adjustModels.add(new AdjustModel(this.context.getString(R.string.saturation), "saturation", R.drawable.ic_a_saturation, 0.0f, 1.0f, 2.0f));
        this.adjustModels.add(new AdjustModel(this.context.getString(R.string.sharpen), "sharpen", R.drawable.ic_a_sharpen, 0.0f, 0.0f, 10.0f));
    }

    public AdjustModel getSelectedModel() {
        return this.adjustModels.get(this.selectedIndex);
    }

    public List<GPUImageFilter> createFilters() {
        // Filters follow the model order: brightness at index 0, contrast at 1, saturation at 2,
        // sharpen at 3. Each call creates a new list and new filter objects.
        LinkedList<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageBrightnessFilter(this.adjustModels.get(0).originValue));
        filters.add(new GPUImageContrastFilter(this.adjustModels.get(1).originValue));
        filters.add(new GPUImageSaturationFilter(this.adjustModels.get(2).originValue));
        filters.add(new GPUImageSharpenFilter(this.adjustModels.get(3).originValue));
        return filters;
    }

    public List<AdjustModel> getAdjustModels() {
        return this.adjustModels;
    }

    public void setSelectedIndex(int i) {
        // The index must be between 0 and 3; otherwise the get call throws
        // IndexOutOfBoundsException before the listener is told.
        this.selectedIndex = i;
        this.listener.onAdjustChanged(this.adjustModels.get(i), this.selectedIndex);
    }
}
