package com.tormero.collage.photoeditor.activity.spiral.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.activity.spiral.model.SpiralCategory;

/**
 * recyclerview滚动
 */
public class SpiralRecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    /**
     * Reads and writes the adapter's scrollLocked, selectedByClick, selectedPosition and
     * selectedCategoryIndex directly.
     */
    final SpiralSubEffectAdapter adapter;
    /**
     * Set when a click-driven scroll settles, so the next onScrolled call does not overwrite the
     * category the click chose.
     */
    boolean ignoreNextScroll = false;

    public SpiralRecyclerViewOnScroll(SpiralSubEffectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A drag (1) is the user's own scroll, so a click that scrolled nothing no longer picks
        // the item.
        if (newState == 1) {
            this.adapter.selectedByClick = false;
        }
        // While locked, settling does not update the category. The lock is released once the state
        // becomes idle (0) or dragging (1).
        if (!this.adapter.scrollLocked) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null && newState == 0) {
                SpiralSubEffectAdapter spiralAdapter = this.adapter;
                int position;
                // A click already chose the item, so its position is used instead of the layout
                // manager's value.
                if (spiralAdapter.selectedByClick) {
                    position = spiralAdapter.selectedPosition;
                    spiralAdapter.selectedByClick = false;
                    this.ignoreNextScroll = true;
                } else {
                    position = layoutManager.findFirstVisibleItemPosition();
                    this.ignoreNextScroll = false;
                }
                SpiralCategory category = this.adapter.subList.get(position).getCategory();
                this.adapter.selectedCategoryIndex = category.getIndex();
                SpiralSubEffectAdapter spiralAdapter2 = this.adapter;
                if (spiralAdapter2.listener != null) {
                    spiralAdapter2.listener.onCategoryChanged(spiralAdapter2.selectedCategoryIndex);
                    return;
                }
                return;
            }
            return;
        }
        if (newState == 0 || newState == 1) {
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
            SpiralSubEffectAdapter spiralAdapter = this.adapter;
            int lastIdx = spiralAdapter.selectedCategoryIndex;
            spiralAdapter.selectedCategoryIndex = category.getIndex();
            SpiralSubEffectAdapter spiralAdapter2 = this.adapter;
            if (spiralAdapter2.listener != null) {
                int newIdx = spiralAdapter2.selectedCategoryIndex;
                // The listener is told only when the category index actually changes, not on every
                // scroll frame.
                if (newIdx != lastIdx) {
                    spiralAdapter2.listener.onCategoryChanged(newIdx);
                }
            }
        }
    }
}
