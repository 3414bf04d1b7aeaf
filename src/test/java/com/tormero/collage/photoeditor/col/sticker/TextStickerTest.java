/*
 * Checks that a text sticker re-measures and repaints when the properties object it already holds
 * is changed in place and set again. It does this by rendering a 400x400 StickerView into a bitmap
 * and counting exact colours inside the sticker's on-screen box. Native graphics mode makes the
 * canvas produce real pixels. The box is recomputed after the change because the sticker's size
 * moves with its text.
 */
package com.tormero.collage.photoeditor.col.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.tormero.collage.photoeditor.col.addtext.AddTextProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    /**
     * Counts exact colour matches. The left and top edges are truncated to int, and a column is
     * visited while x < right, so a right edge of 120.5 still includes column 120. The area must
     * stay inside the bitmap, since getPixel throws IllegalArgumentException outside its bounds.
     */
    private static int countPixels(Bitmap bitmap, RectF area, int color) {
        int count = 0;
        for (int x = (int) area.left; x < area.right; x++) {
            for (int y = (int) area.top; y < area.bottom; y++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    private static Bitmap render(View view) {
        // The 400x400 size matches the layout given to the view, so bitmap coordinates equal view
        // coordinates.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** As the text panels do: add the sticker, then keep changing the same properties object. */
    @Test
    public void textStickerRedrawsItselfWhenItsPropertiesChange() {
        Context context = RuntimeEnvironment.getApplication();
        StickerView stickerView = new StickerView(context);
        // The view is sized before the sticker is added; the test later expects the sticker
        // centred at (200, 200), which is half of this size.
        stickerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        stickerView.layout(0, 0, 400, 400);
        stickerView.setLocked(true);
        TextSticker sticker = new TextSticker(context);
        stickerView.addSticker(sticker);
        AddTextProperties properties = AddTextProperties.getDefaultProperties();
        properties.setText("Hi");
        properties.setShowBackground(true);
        properties.setBackgroundColor(Color.GREEN);
        sticker.setAddTextProperties(properties);

        // The sticker's own 0..width by 0..height box is mapped through its matrix to get the
        // screen rectangle that the pixel counts use.
        RectF small = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
        sticker.getMatrix().mapRect(small);
        Bitmap drawn = render(stickerView);
        // More than a third of the box must be green, so a 100x40 box needs over 1333 green
        // pixels; some white must also appear.
        assertTrue(countPixels(drawn, small, Color.GREEN) > small.width() * small.height() / 3);
        assertTrue(countPixels(drawn, small, Color.WHITE) > 0);

        // Resets the flag so that the wasInvalidated check below sees only what the second
        // setAddTextProperties call triggers.
        shadowOf(stickerView).clearWasInvalidated();
        // The object read back from the sticker is changed in place and then passed in again.
        AddTextProperties changed = sticker.getAddTextProperties();
        changed.setText("Hi there, world");
        changed.setBackgroundColor(Color.BLUE);
        changed.setTextColor(Color.RED);
        sticker.setAddTextProperties(changed);

        assertTrue(shadowOf(stickerView).wasInvalidated());
        RectF wide = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
        sticker.getMatrix().mapRect(wide);
        // Going from "Hi" to 15 characters must more than double the mapped width.
        assertTrue(wide.width() > small.width() * 2);
        PointF center = sticker.getMappedCenterPoint();
        // After resizing, the centre stays at the view centre within 1 px.
        assertEquals(200, center.x, 1);
        assertEquals(200, center.y, 1);
        drawn = render(stickerView);
        // No green and no white left means both the background and the text colour were replaced,
        // not drawn over.
        assertEquals(0, countPixels(drawn, wide, Color.GREEN));
        assertTrue(countPixels(drawn, wide, Color.BLUE) > 0);
        assertTrue(countPixels(drawn, wide, Color.RED) > 0);
        assertEquals(0, countPixels(drawn, wide, Color.WHITE));
    }
}
