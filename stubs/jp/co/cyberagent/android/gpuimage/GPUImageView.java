// Stands in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageView: a FrameLayout showing its image
// through its filter. The real one draws on a GLSurfaceView; this one shows the CPU-filtered bitmap in an
// ImageView.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GPUImageView extends FrameLayout {

    private final GPUImage gpuImage;
    private final ImageView imageView;
    private boolean hasImage;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        hasImage = bitmap != null;
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    private void requestRender() {
        if (hasImage) {
            imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        }
    }
}
