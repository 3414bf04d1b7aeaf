/*
 * Robolectric tests that feed touch events straight into a collage view of five photos on a 600 x
 * 400 grid. setUp adds the photos, sets padding and a zero animation time, lays the view out, and
 * records selection events as strings. The tests check tap selection, swapping photos by dragging
 * a selected one onto another, a panned photo settling back over its area, and moving the line
 * between the rows.
 */
package com.tormero.collage.photoeditor.col.photocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoCollageViewTest {

    private PhotoCollageView view;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        view = new PhotoCollageView(RuntimeEnvironment.getApplication());
        // the grid for 5: a row of 2 over a row of 3, on 600 x 400
        view.setPhotoCollageLayout(PhotoCollageUtils.getPhotoCollageLayouts(5).get(0));
        // With no animation time, slide-backs and swaps are finished by the time the assertions
        // run.
        view.setAnimateDuration(0);
        // Padding 6 puts each area 6 units off a line: a line at 250 gives 244 above and 256
        // below.
        view.setPiecePadding(6);
        for (int i = 0; i < 5; i++) {
            // Widths of 100 to 300 at height 100 give each photo a different aspect ratio.
            view.addPiece(Bitmap.createBitmap(100 + 50 * i, 100, Bitmap.Config.RGB_565));
        }
        // The line between the rows is at y 200; the top cells are 300 wide and the bottom cells
        // 200 wide. So (100, 100) is piece 0, (450, 100) piece 1 and (500, 300) piece 4.
        view.layout(0, 0, 600, 400);
        view.setOnPieceSelectedListener((piece, index) -> events.add("selected " + index));
        view.setOnPieceUnSelectedListener(() -> events.add("unselected"));
    }

    private void touch(int action, float x, float y) {
        // onTouchEvent is called directly with one pointer and a down time of 0.
        view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // A move at the midpoint and another at the end give the view two steps of motion before
        // the release.
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void aTapSelectsAPieceAndASecondTapOrATapOutsideClearsIt() {
        touch(MotionEvent.ACTION_DOWN, 500, 300);
        touch(MotionEvent.ACTION_UP, 500, 300);
        assertSame(view.getPhotoCollagePieces().get(4), view.getHandlingPiece());
        touch(MotionEvent.ACTION_DOWN, 500, 300);
        // A second tap on the already selected piece clears the selection, which fires the
        // unselected callback.
        touch(MotionEvent.ACTION_UP, 500, 300);
        assertNull(view.getHandlingPiece());
        assertEquals(Arrays.asList("selected 4", "unselected"), events);
    }

    @Test
    public void theSelectedPhotoDroppedOnAnotherPieceSwapsWithIt() {
        Drawable first = view.getPhotoCollagePieces().get(0).getDrawable();
        Drawable last = view.getPhotoCollagePieces().get(4).getDrawable();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A tap first selects piece 0, so the drag that follows moves that photo rather than
        // panning it.
        touch(MotionEvent.ACTION_UP, 100, 100);
        drag(100, 100, 500, 300);
        assertSame(last, view.getPhotoCollagePieces().get(0).getDrawable());
        assertSame(first, view.getPhotoCollagePieces().get(4).getDrawable());
        // After the swap, the photo in slot 4 is scaled and placed to cover the whole of its area.
        assertTrue(view.getPhotoCollagePieces().get(4).getMappedBounds().contains(view.getPhotoCollagePieces().get(4).getArea().getBounds()));
    }

    @Test
    public void aPannedPhotoSlidesBackToCoverItsArea() {
        PhotoCollagePiece piece = view.getPhotoCollagePieces().get(1);
        // Dragging 110 units to the right on an unselected piece pans its photo. When released,
        // the photo must still cover its area.
        drag(450, 100, 560, 100);
        RectF shown = piece.getMappedBounds();
        assertTrue(shown.contains(piece.getArea().getBounds()));
    }

    @Test
    public void draggingTheLineBetweenTheRowsMovesItAndRefitsThePhotos() {
        // The press lands on the line at y 200, so the drag moves the line by 50 instead of
        // touching a photo.
        drag(150, 200, 150, 250);
        assertEquals(244f, view.getPhotoCollagePieces().get(0).getArea().getBounds().bottom, 0.5f);
        assertEquals(256f, view.getPhotoCollagePieces().get(2).getArea().getBounds().top, 0.5f);
        assertTrue(view.getPhotoCollagePieces().get(0).getMappedBounds().contains(view.getPhotoCollagePieces().get(0).getArea().getBounds()));
        // Moving a line fires no selection callbacks.
        assertTrue(events.isEmpty());
    }
}
