/*
 * Draws like a plain ImageView inflated from layout XML, but each draw first checks whether the
 * bitmap behind the drawable is gone and then leaves the frame empty.
 */
package com.tormero.collage.photoeditor.activity.spiral.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that skips drawing when its bitmap has already been recycled, instead of throwing.
 */
public class NoRecycleImageView extends ImageView {

    public NoRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Drawing a recycled bitmap on a canvas throws, so the check runs before super.onDraw; no
        // drawable, a non-bitmap drawable or a null bitmap still go to the normal draw.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
            return;
        }
        super.onDraw(canvas);
    }
}
