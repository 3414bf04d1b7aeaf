// Stands in for com.theartofdev.edmodo.cropper.CropImageView (android-image-cropper, not served): a
// small working crop view. It shows a bitmap fitted in the view with a crop rectangle over it; the
// rectangle's corners resize it and its inside moves it, free or held to a fixed ratio; the
// bitmap under the rectangle is cut out on request.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library's CropImageView, which is a FrameLayout, this is a plain View that draws the
 * bitmap and crop frame itself.
 */
public class CropImageView extends View {

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap bitmap;
    /** The crop rectangle in bitmap pixels. */
    private final RectF crop = new RectF();
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragCorner = -1;
    private boolean dragMove;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(140, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        // Only a picture loaded from a Uri reports to it; the code hands this view bitmaps only.
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCrop();
        invalidate();
    }

    public void setAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        fixedAspectRatio = true;
        resetCrop();
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect();
        crop.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    /** Crops, then reports the result to the OnCropImageCompleteListener from the message queue. */
    public void getCroppedImageAsync() {
        // The crop runs at once on the calling thread and only the report is posted; the library
        // crops in a background task instead.
        Bitmap result = null;
        Exception error = null;
        try {
            result = getCroppedImage();
            if (result == null) {
                error = new IllegalStateException("No image to crop");
            }
        } catch (Exception e) {
            error = e;
        }
        CropResult cropResult = new CropResult(result, error);
        post(() -> {
            if (onCropImageCompleteListener != null) {
                onCropImageCompleteListener.onCropImageComplete(this, cropResult);
            }
        });
    }

    /** The whole image, or the largest centred rectangle of the fixed ratio. */
    private void resetCrop() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixedAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            float cw = Math.min(w, h * ratio);
            float ch = cw / ratio;
            crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        } else {
            crop.set(0, 0, w, h);
        }
    }

    // bitmap pixels to view pixels: fitted and centred
    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private RectF cropOnView() {
        float s = scale();
        float ox = (getWidth() - bitmap.getWidth() * s) / 2;
        float oy = (getHeight() - bitmap.getHeight() * s) / 2;
        return new RectF(ox + crop.left * s, oy + crop.top * s, ox + crop.right * s, oy + crop.bottom * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float s = scale();
        float ox = (getWidth() - bitmap.getWidth() * s) / 2;
        float oy = (getHeight() - bitmap.getHeight() * s) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(ox, oy, ox + bitmap.getWidth() * s, oy + bitmap.getHeight() * s), null);
        RectF r = cropOnView();
        canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        canvas.drawRect(r, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            // Only the four corners and the inside of the rectangle respond; the library also lets
            // each edge be dragged.
            case MotionEvent.ACTION_DOWN:
                RectF r = cropOnView();
                float touch = 24 * getResources().getDisplayMetrics().density;
                float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
                dragCorner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touch) {
                        dragCorner = i;
                        break;
                    }
                }
                dragMove = dragCorner < 0 && r.contains(x, y);
                lastX = x;
                lastY = y;
                return dragCorner >= 0 || dragMove;
            case MotionEvent.ACTION_MOVE:
                float dx = (x - lastX) / scale();
                float dy = (y - lastY) / scale();
                lastX = x;
                lastY = y;
                if (dragMove) {
                    dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
                    dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    moveCorner(dx, dy);
                }
                invalidate();
                return true;
            default:
                dragCorner = -1;
                dragMove = false;
                return true;
        }
    }

    /** Moves the dragged corner, keeping the opposite one, the image bounds, a minimum size and a fixed ratio. */
    private void moveCorner(float dx, float dy) {
        float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        boolean left = dragCorner == 0 || dragCorner == 3;
        boolean top = dragCorner == 0 || dragCorner == 1;
        float ax = left ? crop.right : crop.left;
        float ay = top ? crop.bottom : crop.top;
        float w = Math.max(min, crop.width() + (left ? -dx : dx));
        float h = Math.max(min, crop.height() + (top ? -dy : dy));
        w = Math.min(w, left ? ax : bitmap.getWidth() - ax);
        h = Math.min(h, top ? ay : bitmap.getHeight() - ay);
        if (fixedAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        crop.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
