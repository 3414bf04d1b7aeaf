/*
 * Tracks which filter group is current while the sub-category list scrolls, and reports it to the
 * adapter's listener. When scrolling stops, the group comes from the tapped item if the scroll
 * followed a click, and otherwise from the first visible item; in this case the listener is told
 * even if the group has not changed. During scrolling, onScrolled reports only when the first
 * visible item's group differs from currentFilterIndex. While the adapter's ignoreScroll is set,
 * both methods skip tracking, and the flag is cleared once the state is idle or dragging.
 */
package com.tormero.collage.photoeditor.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.model.SubCategory;

public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    /**
     * All shared state is read and written directly on this adapter, so the adapter and this
     * listener share one currentFilterIndex.
     */
    final FilterSubCategoryAdapter adapter;

    // set after a click-driven scroll settles, so the following onScrolled call is skipped
    boolean suppressNextUpdate = false;

    public RecyclerViewOnScroll(FilterSubCategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (!this.adapter.ignoreScroll) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (layoutManager != null && newState == RecyclerView.SCROLL_STATE_IDLE) {

                int selectionPosition;

                if (adapter.fromClick) {

                    selectionPosition = adapter.selectedPosition;
                    adapter.fromClick = false;

                    // Makes the next onScrolled call skip its update, so the tapped item's group
                    // is not replaced by the first visible item's group.
                    suppressNextUpdate = true;

                } else {

                    selectionPosition = layoutManager.findFirstVisibleItemPosition();

                    suppressNextUpdate = false;

                }

                SubCategory sub = adapter.subCategories.get(selectionPosition);

                Filter filter = sub.getFilter();

                adapter.currentFilterIndex = filter.getIndex();

                if (adapter.listener!=null)
                    adapter.listener.onFilterIndexChanged(adapter.currentFilterIndex);

            }

        } else {

            if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                adapter.ignoreScroll = false;
            }

        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        if (!this.adapter.ignoreScroll) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (layoutManager != null) {

                // The flag is consumed here, so only one onScrolled call is skipped.
                if (suppressNextUpdate) {
                    suppressNextUpdate = false;
                    return;

                }

                int positionInAdapter = layoutManager.findFirstVisibleItemPosition();

                Filter filter = adapter.subCategories.get(positionInAdapter).getFilter();

                int oldCurrentFilterIndex = adapter.currentFilterIndex;

                adapter.currentFilterIndex = filter.getIndex();

                if (adapter.listener != null) {

                    // Example: the first visible item moves from group 1 into group 2. The old
                    // index is 1 and the new one is 2, so the listener hears 2 once, and further
                    // scrolling within group 2 stays silent.
                    if (adapter.currentFilterIndex != oldCurrentFilterIndex) {
                        adapter.listener.onFilterIndexChanged(adapter.currentFilterIndex);
                    }

                }

            }
        }
    }
}
