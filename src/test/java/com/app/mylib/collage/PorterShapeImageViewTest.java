/*
 * Checks that PorterShapeImageView shows its bitmap only where a shape drawable is opaque, by
 * drawing the laid-out view into a bitmap and reading single pixels. Native graphics mode makes
 * the drawn pixels real values the assertions can read.
 */
package com.app.mylib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PorterShapeImageViewTest {

    /** The picture shows only where the shape is opaque, and stays the view's BitmapDrawable. */
    @Test
    public void shapeMasksThePicture() {
        PorterShapeImageView view = new PorterShapeImageView(RuntimeEnvironment.getApplication());
        // FIT_XY stretches the 10x10 photo across the whole 100x100 view, so every pixel of the
        // view lies under the red picture.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        view.setImageBitmap(photo);
        // Shape: left half opaque, right half transparent.
        Bitmap shape = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Fills columns 0 to 4 of every row with opaque black, and leaves columns 5 to 9 at the
        // transparent zero a new ARGB_8888 bitmap starts with.
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 5; x++) {
                shape.setPixel(x, y, Color.BLACK);
            }
        }
        view.setShape(new BitmapDrawable(view.getResources(), shape));
        // The view is never attached to a window, so this layout call is what gives it the 100x100
        // size that the draw below uses.
        view.layout(0, 0, 100, 100);

        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));

        // Pixel x = 20 falls under the shape's opaque left half once the 10 px shape covers 100
        // px, and pixel x = 80 falls under its transparent right half.
        assertEquals(Color.RED, out.getPixel(20, 50));
        assertEquals(0, Color.alpha(out.getPixel(80, 50)));
        // Masking must leave the view's own drawable alone: the same photo object is still its
        // bitmap.
        assertSame(photo, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
