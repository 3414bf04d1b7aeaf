/*
 * Clips everything its children draw to a rounded rectangle covering the whole view.
 * setCornerRadius stores the radius and redraws, and dispatchDraw rebuilds the clip path on each
 * draw.
 */
package com.app.mylib.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame whose children are clipped to a rounded rectangle; the radius is in pixels. */
public class RoundedCornerLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private float cornerRadius;

    public RoundedCornerLayout(Context context) {
        super(context);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A radius of zero or below, the default, draws the children unclipped.
        if (cornerRadius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        clipPath.reset();
        // Built from the current width and height each time, so the clip follows resizing.
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        // Restoring drops the clip again before the frame's drawing continues.
        canvas.restoreToCount(save);
    }
}
