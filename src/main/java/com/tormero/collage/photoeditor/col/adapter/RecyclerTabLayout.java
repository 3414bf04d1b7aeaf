/*
 * Draws a sliding underline under a horizontal row of tabs and keeps the current tab in step with
 * a ViewPager. setUpWithAdapter registers page callbacks that call scrollToTab. scrollToTab stores
 * the position and fraction for draw, and when the rounded tab changes it updates TopTabAdapter's
 * currentIndicatorPosition and rebinds the old and new tabs. draw then places the underline
 * between the tab at indicatorPosition and the next one.
 */
package com.tormero.collage.photoeditor.col.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tormero.collage.photoeditor.R;

/**
 * A scrolling row of tabs that follows a ViewPager: the indicator slides under the tabs while the
 * pager is dragged, and the tab counts as current once the drag passes the position threshold.
 */
public class RecyclerTabLayout extends RecyclerView {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final LinearLayoutManager layoutManager;
    private TopTabAdapter tabAdapter;
    private float positionThreshold = 0.6f;
    private int indicatorPosition;
    private float indicatorOffset;

    public RecyclerTabLayout(Context context) {
        this(context, null);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // As a ViewGroup this view starts with will-not-draw set; clearing it lets the overridden
        // draw run, so the indicator appears.
        setWillNotDraw(false);
        // 3 dp in pixels; at density 2.0 this is 6 px.
        indicatorHeight = Math.round(3 * context.getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.sticker_tab_indicator));
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    public void setUpWithAdapter(TopTabAdapter adapter) {
        this.tabAdapter = adapter;
        ViewPager viewPager = adapter.getViewPager();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                scrollToTab(position, 0f);
            }
        });
        setAdapter(adapter);
        // Syncs the highlight and the underline with the pager's current page before any swipe
        // happens.
        scrollToTab(viewPager.getCurrentItem(), 0f);
    }

    public void setPositionThreshold(float positionThreshold) {
        this.positionThreshold = positionThreshold;
    }

    private void scrollToTab(int position, float offset) {
        indicatorPosition = position;
        indicatorOffset = offset;
        // With threshold 0.6, position 2 and offset 0.7 give current 3, while offset 0.5 keeps 2.
        // The item-count check stops the last page from naming a tab past the end.
        int current = offset > positionThreshold ? position + 1 : position;
        if (tabAdapter != null && current != tabAdapter.getCurrentIndicatorPosition()
                && current < tabAdapter.getItemCount()) {
            int previous = tabAdapter.getCurrentIndicatorPosition();
            tabAdapter.setCurrentIndicatorPosition(current);
            // Both the old and the new tab are rebound so their backgrounds swap, and
            // scrollToPosition then brings the new tab into view.
            tabAdapter.notifyItemChanged(previous);
            tabAdapter.notifyItemChanged(current);
            scrollToPosition(current);
        }
        invalidate();
    }

    /** The indicator is drawn over the tabs. */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Null when the indicator tab is scrolled off screen or not laid out; then no underline is
        // drawn.
        View tab = layoutManager.findViewByPosition(indicatorPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = layoutManager.findViewByPosition(indicatorPosition + 1);
        if (next != null && indicatorOffset > 0) {
            // Tab 2 at 200..300 with tab 3 at 300..420 and offset 0.5 gives an underline from 250
            // to 360. For the last tab next is null, so the underline stays under it.
            left += (next.getLeft() - left) * indicatorOffset;
            right += (next.getRight() - right) * indicatorOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
