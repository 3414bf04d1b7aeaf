/*
 * Robolectric tests with native graphics that draw a sticker view into a bitmap and check its
 * pixels. setUp registers the five corner icons, unlocks and constrains the view, records every
 * listener callback as a string, and measures and lays the view out at 400 x 400. Stickers are
 * added through addSticker and appear centred and current. A touch helper sends a press, one move
 * and a release, and render draws the view onto a fresh bitmap. The tests cover drawing and
 * dragging, deleting, a corner that flips an image sticker but edits a text sticker, hiding and
 * restoring a sticker, and locking.
 */
package com.tormero.collage.photoeditor.col.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.addtext.AddTextProperties;
import com.tormero.collage.photoeditor.col.event.AlignHorizontallyEvent;
import com.tormero.collage.photoeditor.col.event.DeleteIconEvent;
import com.tormero.collage.photoeditor.col.event.EditTextIconEvent;
import com.tormero.collage.photoeditor.col.event.FlipHorizontallyEvent;
import com.tormero.collage.photoeditor.col.event.ZoomIconEvent;
import com.tormero.collage.photoeditor.col.photocollage.BitmapStickerIcon;
import com.tormero.collage.photoeditor.col.photocollage.DrawableSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sticker view as the screens set it up: the five corner icons, constrained, a listener. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    /**
     * The view is square, so its centre is (200, 200), and a 100 x 100 sticker placed there spans
     * 150 to 250 on both axes.
     */
    private static final int SIZE = 400;

    private Context context;
    private StickerView stickerView;
    /**
     * Listener callbacks in the order they fired, as short strings, so each test can assert the
     * exact sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        stickerView = new StickerView(context);
        // The integer argument is the icon's corner; the tests show 0 at the left-top and 1 at the
        // right-top.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context, R.drawable.border_cancel_icon), 0, "REMOVE");
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context, R.drawable.border_move_icon), 3, "ZOOM");
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context, R.drawable.border_flip_icon), 1, "FLIP");
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        // The edit icon shares corner 1 with the flip icon; the flip test shows an image sticker
        // answers with flip and a text sticker with edit.
        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context, R.drawable.border_edit_icon), 1, "EDIT");
        editIcon.setIconEvent(new EditTextIconEvent());
        BitmapStickerIcon alignIcon = new BitmapStickerIcon(ContextCompat.getDrawable(context, R.drawable.border_center_icon), 2, "ALIGN_HORIZONTALLY");
        alignIcon.setIconEvent(new AlignHorizontallyEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon, alignIcon));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerSelected(Sticker sticker) {
                events.add("selected");
            }

            @Override
            public void onStickerEditRequested(Sticker sticker) {
                events.add("edit");
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                events.add("deleted");
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                events.add("flipped");
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                events.add("dragged");
            }

            @Override
            public void onStickerTouchOutside() {
                events.add("outside");
            }
        });
        // Exact measure and layout give the view a known 400 x 400 size, so a new sticker is
        // centred at known pixels and draw has bounds to fill.
        stickerView.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        stickerView.layout(0, 0, SIZE, SIZE);
    }

    /** A 100 x 100 sticker, red on its left half and blue on its right half. */
    private DrawableSticker addRedBlueSticker() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Blue covers x 50 to 100, the right half, so a horizontal flip shows as the colours
        // trading places.
        new Canvas(bitmap).drawRect(50, 0, 100, 100, blue);
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(context.getResources(), bitmap));
        // The tests rely on this call making the new sticker current, with its corner icons drawn.
        stickerView.addSticker(sticker);
        return sticker;
    }

    private Bitmap render() {
        // The bitmap starts fully transparent, so any pixel nothing is drawn on reads 0.
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        stickerView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void touch(float x, float y, float toX, float toY) {
        // All three events share one down time and are 10 ms apart; when the start and end points
        // match, the sequence is a tap.
        long now = SystemClock.uptimeMillis();
        stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void addedStickerIsDrawnInTheMiddleAndMovesWithTheFinger() {
        DrawableSticker sticker = addRedBlueSticker();

        Bitmap drawn = render();
        // The sticker spans 150 to 250, so x 175 is in the red half, x 225 in the blue half, and
        // (100, 100) is outside it.
        assertEquals(Color.RED, drawn.getPixel(175, 200));
        assertEquals(Color.BLUE, drawn.getPixel(225, 200));
        assertEquals(0, drawn.getPixel(100, 100));
        assertSame(sticker, stickerView.getCurrentSticker());

        // Dragging from (175, 200) to (75, 150) moves the sticker by (-100, -50), so it now spans
        // 50 to 150 across and 100 to 200 down.
        touch(175, 200, 75, 150);

        drawn = render();
        assertEquals(Color.RED, drawn.getPixel(75, 150));
        assertEquals(Color.BLUE, drawn.getPixel(125, 150));
        assertEquals(0, drawn.getPixel(225, 200));
        // A drag reports selection on the press and the drag finish on release, in that order.
        assertEquals(Arrays.asList("selected", "dragged"), events);
    }

    @Test
    public void deleteIconRemovesTheSticker() {
        addRedBlueSticker();

        // The delete icon sits on the left-top corner, (150, 150).
        touch(150, 150, 150, 150);

        // The sticker is gone from the list, only the delete callback fired, and nothing is drawn
        // where it was.
        assertTrue(stickerView.getStickers().isEmpty());
        assertEquals(Arrays.asList("deleted"), events);
        assertEquals(0, render().getPixel(175, 200));
    }

    @Test
    public void flipIconMirrorsAnImageStickerButTheSameCornerEditsAText() {
        addRedBlueSticker();

        // The right-top corner, (250, 150), holds the flip icon for an image sticker.
        touch(250, 150, 250, 150);

        Bitmap drawn = render();
        // After the flip, red and blue trade sides: x 175 now reads blue and x 225 red.
        assertEquals(Color.BLUE, drawn.getPixel(175, 200));
        assertEquals(Color.RED, drawn.getPixel(225, 200));
        assertEquals(Arrays.asList("flipped"), events);

        TextSticker textSticker = new TextSticker(context);
        // Adding the text sticker makes it current, so its icons are the ones the next tap finds.
        stickerView.addSticker(textSticker);
        AddTextProperties properties = AddTextProperties.getDefaultProperties();
        properties.setText("Hello");
        textSticker.setAddTextProperties(properties);
        // The corners come as x, y pairs; indices 2 and 3 give the second corner, where the flip
        // tap landed on the image sticker.
        float[] corners = textSticker.getMappedCorners();
        // Clears the flip events so only the callbacks of the next tap are checked.
        events.clear();

        touch(corners[2], corners[3], corners[2], corners[3]);

        assertEquals(Arrays.asList("edit"), events);
        // The tap on that corner only asked for an edit; the text sticker was not mirrored.
        assertFalse(textSticker.isFlippedHorizontally());
    }

    @Test
    public void editedTextStickerIsHiddenThenRestoredAndSelectedAgain() {
        DrawableSticker sticker = addRedBlueSticker();

        // Hiding the sticker and clearing the selection leaves nothing drawn where it sits.
        sticker.setVisible(false);
        stickerView.setHandlingSticker(null);
        assertEquals(0, render().getPixel(175, 200));
        // Hidden, it takes no touch: the press falls on empty canvas.
        touch(175, 200, 175, 200);
        assertEquals(Arrays.asList("outside"), events);

        // Restoring makes the sticker visible and current again, so it is drawn and selected once
        // more.
        stickerView.restoreHandlingSticker();

        assertSame(sticker, stickerView.getCurrentSticker());
        assertEquals(Color.RED, render().getPixel(175, 200));
    }

    @Test
    public void lockedViewIgnoresTouchesAndDrawsNoIcons() {
        addRedBlueSticker();
        // The pixel at the left-top corner is read while the delete icon is still drawn there.
        int iconColor = render().getPixel(150, 150);

        stickerView.setLocked(true);
        // A tap on the delete icon's corner that would remove the sticker if the view were
        // unlocked.
        touch(150, 150, 150, 150);

        assertEquals(1, stickerView.getStickers().size());
        assertTrue(events.isEmpty());
        // The corner pixel changes once the view is locked, because the icon is no longer drawn
        // there.
        assertTrue(iconColor != render().getPixel(150, 150));
    }
}
