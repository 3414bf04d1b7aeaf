/*
 * Wraps a layout manager and a smooth scroller so the scroll can be started later as a Runnable;
 * run hands the stored scroller to startSmoothScroll.
 */
package com.tormero.collage.photoeditor.utils;

import androidx.recyclerview.widget.RecyclerView;

public final class AnimationRunnable implements Runnable {

    private final RecyclerView.LayoutManager layoutManager;
    private final RecyclerView.SmoothScroller smoothScroller;

    public AnimationRunnable(RecyclerView.LayoutManager layoutManager, RecyclerView.SmoothScroller smoothScroller) {
        this.layoutManager = layoutManager;
        this.smoothScroller = smoothScroller;
    }

    @Override
    public final void run() {
        layoutManager.startSmoothScroll(smoothScroller);
    }
}
