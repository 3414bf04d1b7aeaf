/*
 * Draggable ruler that picks a whole number of degrees within a range (default -45..45). A drag
 * converts horizontal finger travel since the down event into degrees at tickSpacing per degree,
 * clamps the result and redraws. The listener is told on each change of value. Each gesture
 * reports onScrollStart on down, onScroll for each new value and onScrollEnd on up or cancel.
 * onDraw places every tick relative to currentDegrees, so the current value sits under the centre
 * line.
 */
package com.tormero.collage.photoeditor.activity.editor.filterscolor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler dragged sideways: one tick per degree, the current value under the centre mark.
 * Dragging the ruler to the left brings higher degrees to the centre.
 */
public class DegreeSeekBar extends View {

    private int minDegrees = -45;
    private int maxDegrees = 45;
    private int currentDegrees = 0;
    private ScrollingListener scrollingListener;

    private final float tickSpacing;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Captured on ACTION_DOWN so each move is measured from the gesture's start, keeping rounding
     * errors from adding up.
     */
    private float downX;
    private int downDegrees;

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(int degrees);

        void onScrollEnd();
    }

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 8 dp per degree; at density 2 one degree is 16 px of finger travel.
        tickSpacing = 8 * density;
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(density);
        centerPaint.setColor(Color.parseColor("#FF9800"));
        centerPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDegreeRange(int min, int max) {
        minDegrees = min;
        maxDegrees = max;
        // The current value is pulled into the new range without telling the listener: a range of
        // 0..30 turns -10 into 0.
        currentDegrees = Math.max(min, Math.min(max, currentDegrees));
        invalidate();
    }

    /**
     * Moves the ruler without telling the listener; callers use it to sync the ruler with a value.
     */
    public void setCurrentDegrees(int degrees) {
        currentDegrees = Math.max(minDegrees, Math.min(maxDegrees, degrees));
        invalidate();
    }

    public void setScrollingListener(ScrollingListener listener) {
        scrollingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downDegrees = currentDegrees;
                if (scrollingListener != null) {
                    scrollingListener.onScrollStart();
                }
                // Claiming the down event is what makes the following move and up events arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // With downDegrees 0, a finger moving from x 300 to 252 and a spacing of 16 px,
                // (300 - 252) / 16 = 3 gives 3 degrees.
                int degrees = downDegrees + Math.round((downX - event.getX()) / tickSpacing);
                degrees = Math.max(minDegrees, Math.min(maxDegrees, degrees));
                // The listener hears every whole-degree change, never a repeat of the same value.
                if (degrees != currentDegrees) {
                    currentDegrees = degrees;
                    invalidate();
                    if (scrollingListener != null) {
                        scrollingListener.onScroll(currentDegrees);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollingListener != null) {
                    scrollingListener.onScrollEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float bottom = getHeight() - getPaddingBottom();
        // Short ticks fill the bottom third of the view.
        float tickTop = bottom - getHeight() / 3f;
        for (int d = minDegrees; d <= maxDegrees; d++) {
            // With current 5, d 10, a spacing of 16 and a centre of 200, the tick lands at x 280.
            float x = centerX + (d - currentDegrees) * tickSpacing;
            // Ticks outside the view are skipped.
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Every tenth degree gets a tick twice as long.
            float top = d % 10 == 0 ? tickTop - getHeight() / 6f : tickTop;
            canvas.drawLine(x, top, x, bottom, tickPaint);
        }
        // The centre mark reaches a quarter of the height above the short ticks, higher than the
        // long ticks' sixth.
        canvas.drawLine(centerX, tickTop - getHeight() / 4f, centerX, bottom, centerPaint);
        // The baseline sits one text size below the top padding, so the number is drawn at the top
        // of the view.
        canvas.drawText(String.valueOf(currentDegrees), centerX, textPaint.getTextSize() + getPaddingTop(), textPaint);
    }
}
