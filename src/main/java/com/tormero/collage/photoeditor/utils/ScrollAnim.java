package com.tormero.collage.photoeditor.utils;

import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Animated scrolls of the horizontal pickers. Both do nothing for a null RecyclerView (adapters
 * pass null before their first row exists) or one without a layout manager.
 */
public class ScrollAnim {

    /**
     * Glides the row at position to the middle of the list.
     */
    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 100f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        recyclerView.post(new AnimationRunnable(recyclerView.getLayoutManager(), scroller));
    }

    /**
     * Glides just far enough to bring the row at position fully into view.
     */
    public static void smoothScrollTo(RecyclerView recyclerView, int position) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        recyclerView.post(new AnimationRunnable(recyclerView.getLayoutManager(), scroller));
    }
}
