/*
 * Animates a view's size by writing an interpolated width and height into its LayoutParams on each
 * frame, then asking for a new layout.
 */
package com.tormero.collage.photoeditor.col.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Animates a view's layout size from one width and height to another. */
public class RatioAnimation extends Animation {

    private final View view;
    private final float fromWidth;
    private final float fromHeight;
    private final float toWidth;
    private final float toHeight;

    public RatioAnimation(View view, float fromWidth, float fromHeight, float toWidth, float toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the interpolated time: from 100 to 300 at 0.5 gives 200. The cast
        // truncates the fraction.
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        // Changing the params alone does not re-measure the view; requestLayout does.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change while this runs.
        return true;
    }
}
