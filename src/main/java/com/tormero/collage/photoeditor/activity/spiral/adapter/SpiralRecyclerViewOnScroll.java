/*
 * Keeps the effect list's current category in step with scrolling by reading and writing fields on
 * SpiralSubEffectAdapter and reporting category changes through its listener. When a scroll
 * settles after a tap, the tapped position decides the category and the next onScrolled call is
 * skipped. Otherwise the first visible item decides it. While the adapter's scrollLocked flag is
 * set, nothing is reported.
 */
package com.tormero.collage.photoeditor.activity.spiral.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.activity.spiral.model.SpiralCategory;

/**
 * recyclerview滚动
 */
public class SpiralRecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    final SpiralSubEffectAdapter adapter;
    /**
     * Set when a tap-driven scroll settles, so that exactly one later onScrolled call is skipped
     * and the first visible item cannot override the tapped item's category.
     */
    boolean ignoreNextScroll = false;

    public SpiralRecyclerViewOnScroll(SpiralSubEffectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A drag is the user's own scroll, so a click that scrolled nothing no longer picks
        // the item.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            this.adapter.selectedByClick = false;
        }
        // While locked, settling does not update the category. The lock is released once the state
        // becomes idle or dragging.
        if (!this.adapter.scrollLocked) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                int position;
                if (this.adapter.selectedByClick) {
                    position = this.adapter.selectedPosition;
                    this.adapter.selectedByClick = false;
                    this.ignoreNextScroll = true;
                } else {
                    // For example, if items 0 to 4 belong to category 0 and the list settles with
                    // item 3 first visible, category 0 is reported.
                    position = layoutManager.findFirstVisibleItemPosition();
                    this.ignoreNextScroll = false;
                }
                SpiralCategory category = this.adapter.subList.get(position).getCategory();
                this.adapter.selectedCategoryIndex = category.getIndex();
                if (this.adapter.listener != null) {
                    // On idle the category is always reported, even if it has not changed, unlike
                    // onScrolled below.
                    this.adapter.listener.onCategoryChanged(this.adapter.selectedCategoryIndex);
                    return;
                }
                return;
            }
            return;
        }
        // Reached only while scrollLocked is set.
        if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            this.adapter.scrollLocked = false;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!this.adapter.scrollLocked && ((LinearLayoutManager)recyclerView.getLayoutManager()) != null) {
            if (this.ignoreNextScroll) {
                this.ignoreNextScroll = false;
                return;
            }
            SpiralCategory category = this.adapter.subList.get(((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition()).getCategory();
            // Only a change is reported; for example, scrolling from the last effect of category 1
            // into the first of category 2 fires onCategoryChanged(2) once, and further scrolling
            // within category 2 fires nothing.
            int lastIdx = this.adapter.selectedCategoryIndex;
            this.adapter.selectedCategoryIndex = category.getIndex();
            if (this.adapter.listener != null) {
                int newIdx = this.adapter.selectedCategoryIndex;
                if (newIdx != lastIdx) {
                    this.adapter.listener.onCategoryChanged(newIdx);
                }
            }
        }
    }
}
