/*
 * Checks how TouchImageViewWidget places a picture and how a partner view copies that position as
 * a mirror image. Each view starts centre-cropped, and drags are sent as raw touch events. The
 * checks read the translation values out of the image matrix and compare them with the expected
 * numbers.
 */
package com.app.mylib.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TouchImageViewWidgetTest {

    /**
     * Lays the view out before it gets the picture, so the fit is worked out for a 100x100 view.
     * The 300x200 picture is then scaled to 150x100.
     */
    private static TouchImageViewWidget widget() {
        TouchImageViewWidget view = new TouchImageViewWidget(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        view.setImageBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        return view;
    }

    /**
     * Copies the nine matrix entries so callers can index them with Matrix.MSCALE_X,
     * Matrix.MTRANS_X and the other constants.
     */
    private static float[] values(TouchImageViewWidget view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v;
    }

    /**
     * One finger pressed at (50, 50), moved by (dx, dy) 10 ms later and lifted 10 ms after that,
     * all sharing the same down time.
     */
    private static void drag(TouchImageViewWidget view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50 + dx, 50 + dy, 0));
    }

    /** A left|right mirror pair (layout 1): dragging one moves its partner the mirrored way. */
    @Test
    public void partnerFollowsDragMirrored() {
        TouchImageViewWidget top = widget();
        TouchImageViewWidget bottom = widget();
        // Every time the top view reports a change, the bottom view copies its position in mirror
        // layout 1.
        top.setOnTouchImageViewListener(() -> bottom.matchImagePosition(top, 1));

        // Centre crop: 300x200 into 100x100 is scale 0.5, 50 px of picture hidden on each side.
        assertEquals(0.5f, values(top)[Matrix.MSCALE_X], 1e-4);
        // (100 − 150) / 2 = −25: the 50 picture pixels hidden on each side are 25 view pixels at
        // scale 0.5.
        assertEquals(-25f, values(top)[Matrix.MTRANS_X], 1e-4);

        drag(top, 20, 0);
        float topX = values(top)[Matrix.MTRANS_X];
        // −25 + 20 = −5, which still leaves the picture covering the view, so the drag is not
        // clamped.
        assertEquals(-5f, topX, 1e-3);
        // tx' = viewWidth - scaledPictureWidth - tx = 100 - 150 - (-5)
        assertEquals(-45f, values(bottom)[Matrix.MTRANS_X], 1e-3);
        // A left-right mirror copies the vertical offset unchanged.
        assertEquals(values(top)[Matrix.MTRANS_Y], values(bottom)[Matrix.MTRANS_Y], 1e-3);

        // The picture never leaves a gap: a long drag stops at its edge, and the partner too.
        drag(top, 500, 0);
        // Translation x is clamped at 0, where the picture's left edge meets the view's left edge.
        // The partner gets 100 − 150 − 0 = −50.
        assertEquals(0f, values(top)[Matrix.MTRANS_X], 1e-3);
        assertEquals(-50f, values(bottom)[Matrix.MTRANS_X], 1e-3);
    }

    /** In the 2x2 grid the cell below copies the position flipped up-down, the one beside flipped left-right. */
    @Test
    public void gridPartnersMirrorOnTheirAxis() {
        // A portrait 200x300 picture scales by 0.5 to 100x150, so it starts with translation y =
        // −25 and translation x = 0.
        TouchImageViewWidget topLeft = new TouchImageViewWidget(RuntimeEnvironment.getApplication());
        topLeft.layout(0, 0, 100, 100);
        topLeft.setImageBitmap(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        TouchImageViewWidget bottomLeft = new TouchImageViewWidget(RuntimeEnvironment.getApplication());
        bottomLeft.layout(0, 0, 100, 100);
        bottomLeft.setImageBitmap(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));

        // A 10 px drag down moves translation y from −25 towards −15.
        drag(topLeft, 0, 10);
        // These arguments are expected to make the partner copy the top-left cell with an up-down
        // flip.
        bottomLeft.matchMirrorImage(topLeft, 1, 3);
        // A drag down can only raise translation y above its starting −25.
        assertTrue(values(topLeft)[Matrix.MTRANS_Y] > -25f);
        // Same formula as the left-right case, on the vertical axis: view height 100 minus scaled
        // height 150 minus the source's offset.
        assertEquals(100 - 150 - values(topLeft)[Matrix.MTRANS_Y], values(bottomLeft)[Matrix.MTRANS_Y], 1e-3);
        // An up-down flip copies the horizontal offset unchanged.
        assertEquals(values(topLeft)[Matrix.MTRANS_X], values(bottomLeft)[Matrix.MTRANS_X], 1e-3);
    }
}
