// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImage: holds an image and a filter and
// returns the filtered bitmap. The real one renders through OpenGL ES (absent under Robolectric); this one
// computes the filter on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    /** The image given to setImage, through the current filter. */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    /** A new bitmap: the given one through the current filter. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.applyTo(bitmap);
    }
}
