/*
 * Drives a 200x200 BrushDrawingView with synthetic touch strokes and reads single pixels from
 * fresh renders. It checks line strokes with undo and redo, an eraser pass undone by
 * removeLastPaths, and magic-brush stamps. The tests set the draw mode, drawing mode, colour and
 * size before stroking, and the strokes depend on that setup.
 */
package com.tormero.collage.photoeditor.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import com.tormero.collage.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The brush overlay as the brush panels drive it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushDrawingViewTest {
    /**
     * A new view is built before each test by setUp, so no paths carry over between tests.
     */
    private BrushDrawingView brushView;

    @Before
    public void setUp() {
        brushView = new BrushDrawingView(RuntimeEnvironment.getApplication());
        // An exact 200x200 layout makes view coordinates equal bitmap coordinates in pixel().
        brushView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        brushView.layout(0, 0, 200, 200);
    }

    /** A horizontal stroke at height y, from x 20 to 180. */
    private void stroke(float y) {
        // Every event shares the down time `now`. The move events are stamped now+x for x from 40
        // to 180 in steps of 20, and the up event at now+200, so times only increase. The last
        // move and the up event are both at x 180.
        long now = SystemClock.uptimeMillis();
        brushView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 40; x <= 180; x += 20) {
            brushView.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        brushView.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 180, y, 0));
    }

    private int pixel(int x, int y) {
        // A new transparent bitmap is used for each read, so a pixel nothing painted reads 0.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        brushView.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void lineStrokesDrawAndUndoRedo() {
        brushView.setDrawMode(1);
        brushView.setBrushDrawingMode(true);
        brushView.setBrushColor(Color.RED);
        brushView.setBrushSize(20);

        stroke(50);
        stroke(150);

        // Each down-to-up stroke counts as one path. Row 100 lies 50 px from both strokes and must
        // stay transparent.
        assertEquals(2, brushView.getSizeOfPaths());
        assertEquals(Color.RED, pixel(100, 50));
        assertEquals(Color.RED, pixel(100, 150));
        assertEquals(0, pixel(100, 100));

        // Undo removes only the later stroke at y 150, and redo brings it back.
        brushView.undo();
        assertEquals(0, pixel(100, 150));
        assertEquals(Color.RED, pixel(100, 50));
        brushView.redo();
        assertEquals(Color.RED, pixel(100, 150));
    }

    @Test
    public void eraserRubsOutAndCancelDropsTheSessionStrokes() {
        brushView.setDrawMode(5);
        brushView.setBrushDrawingMode(true);
        brushView.setBrushColor(Color.BLUE);
        brushView.setBrushSize(30);
        stroke(100);
        // Records the path count after the blue stroke, so the difference taken later is exactly
        // the number of paths added since.
        int saved = brushView.getSizeOfPaths();

        brushView.enableEraser();
        brushView.setBrushEraserSize(40);
        // After enableEraser, the reported drawing mode is 4.
        assertEquals(4, brushView.getBrushDrawingMode());
        stroke(100);
        // The eraser stroke over the same row leaves (30, 100) fully transparent.
        assertEquals(0, pixel(30, 100));

        // As closing the brush panel without saving does: drop what this session drew.
        brushView.removeLastPaths(brushView.getSizeOfPaths() - saved);
        // Dropping every path added since `saved` removes the eraser pass, so blue returns. A
        // later redo does not bring the dropped paths back, and the count stays at `saved`.
        assertEquals(Color.BLUE, pixel(30, 100));
        brushView.redo();
        assertEquals(saved, brushView.getSizeOfPaths());
    }

    @Test
    public void magicBrushStampsItsFramesAlongTheStroke() {
        brushView.setCurrentMagicBrush(new DrawBitmapModel(R.drawable.border_move_icon,
                Collections.singletonList(R.drawable.border_move_icon), true, RuntimeEnvironment.getApplication()));
        brushView.setDrawMode(3);
        brushView.setBrushDrawingMode(true);
        brushView.setBrushSize(20);

        stroke(100);

        // Stamps 40 px wide, one every 40 px from x 20: their centres show the frame's colour.
        int frameColor = Color.rgb(40, 110, 230);
        // x 20 and 100 are the first and third stamp centres. Row 140 is 40 px below the stroke
        // and must stay transparent.
        assertEquals(frameColor, pixel(20, 100));
        assertEquals(frameColor, pixel(100, 100));
        assertEquals(0, pixel(100, 140));
    }
}
