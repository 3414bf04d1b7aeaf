/*
 * Flattens the sub-categories of all filter groups into one list, in group order. Position 0 is
 * drawn as a "none" tile and reported to the listener as a null sub-category. The adapter shares
 * currentFilterIndex, selectedPosition, fromClick and ignoreScroll with RecyclerViewOnScroll,
 * which it installs on the RecyclerView when the first holder is created. A tap sets fromClick, so
 * that when scrolling stops the listener uses the tapped item's group and not the first visible
 * item's. scrollToFilter jumps to the position of a group's leftMarginData item and makes that
 * group current.
 */
package com.tormero.collage.photoeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.model.SubCategory;
import com.tormero.collage.photoeditor.utils.ScrollAnim;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilterSubCategoryAdapter extends RecyclerView.Adapter<FilterSubCategoryAdapter.ViewHolder> {

    Context context;
    /**
     * Filled once in the constructor, in group order. RecyclerViewOnScroll indexes into it by
     * adapter position.
     */
    public List<SubCategory> subCategories = new ArrayList<>();

    RecyclerView recyclerView;

    public interface subCategoryListener {
        void onSubCategorySelected(SubCategory subCategory, int position, boolean fromUser);

        void onFilterIndexChanged(int filterIndex);
    }

    public subCategoryListener listener;
    /**
     * Index of the group treated as current. Clicks, scrollToFilter and RecyclerViewOnScroll all
     * update it.
     */
    public int currentFilterIndex = 0;
    public int selectedPosition = 0;
    /**
     * Set on a tap. RecyclerViewOnScroll clears it the next time scrolling becomes idle, and at
     * that point it makes the tapped item's group take priority over the first visible item.
     */
    public boolean fromClick = false;
    private int margin;
    /**
     * While true, RecyclerViewOnScroll skips group tracking. It resets the flag to false when the
     * scroll state becomes idle or dragging. Nothing in this adapter sets it.
     */
    public boolean ignoreScroll;


    public FilterSubCategoryAdapter(Context context, List<Filter> filters, subCategoryListener listener) {
        this.context = context;
        // Converts 5dp to pixels and rounds half up. At density 3.0 this is 15 + 0.5 = 15.5, which
        // truncates to 15. At density 2.625 it is 13.625, which truncates to 13.
        margin = (int) ((5 * context.getResources().getDisplayMetrics().density) + 0.5f);
        this.listener = listener;

        for (Filter filter : filters) {
            subCategories.addAll(filter.getSubList());
        }
    }

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        SubCategory subCategory = subCategories.get(position);

        // Position 0 always shows the none tile in place of a thumbnail.
        if (position == 0) {
            holder.noneView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.INVISIBLE);
        } else {
            try {

                // Thumbnails are read from the app's assets using the path the sub-category gives.
                // If opening fails, the bind returns here and the rest of the row is not updated
                // on this bind.
                Drawable drawable = Drawable.createFromStream(context.getAssets().open(subCategory.getFilterThumb()), null);
                holder.imageView.setImageDrawable(drawable);
            } catch (IOException e) {
                return;
            }

            holder.noneView.setVisibility(View.INVISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
        }


        holder.nameText.setText(subCategory.getFilterNameShort());

        // parseColor throws IllegalArgumentException if the category colour is a string it does
        // not recognise.
        holder.nameText.setBackgroundColor(Color.parseColor(subCategory.getCategoryColor()));

        if (selectedPosition == position) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

        // Both margins are reset first because views are recycled across positions. Without this,
        // an item in the middle of a group could keep an edge margin from an earlier bind.
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;

        SubCategory item = subCategories.get(position);
        Filter group = item.getFilter();

        // Compared by reference, so only that exact instance gets the margin. An item that is both
        // the leftMarginData and the rightMarginData of its group gets both margins.
        if (item == group.leftMarginData()) {
            layoutParams.leftMargin = margin;
        }

        if (item == group.rightMarginData()) {
            layoutParams.rightMargin = margin;
        }

        holder.itemView.setLayoutParams(layoutParams);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (recyclerView == null && (parent instanceof RecyclerView)) {
            recyclerView = (RecyclerView) parent;
            // Happens only once per adapter, because recyclerView is non-null afterwards.
            // setOnScrollListener replaces any scroll listener set earlier.
            recyclerView.setOnScrollListener(new RecyclerViewOnScroll(this));
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_filter_sub_item, parent, false));
    }


    /**
     * Selecting the current position again neither rebinds nor scrolls, because both steps require
     * the position to change.
     */
    public void setSelectedPosition(int position) {
        final int oldPosition = selectedPosition;
        this.selectedPosition = position;

        if (oldPosition >= 0 && oldPosition != selectedPosition) {
            this.notifyItemChanged(oldPosition);
        }

        if (selectedPosition >= 0 && oldPosition != selectedPosition) {
            this.notifyItemChanged(selectedPosition);
            ScrollAnim.scrollToPosition(recyclerView, this.selectedPosition);
        }
    }

    public void scrollToFilter(Filter filter) {
        if (filter != null) {
            // indexOf gives -1 if that item is not in the list.
            int groupStart = this.subCategories.indexOf(filter.leftMarginData());

            if (this.recyclerView != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();

                if (layoutManager != null) {
                    // Set before scrolling, so when onScrolled sees the first visible item in this
                    // group it finds no change to report.
                    currentFilterIndex = filter.getIndex();
                    this.recyclerView.stopNestedScroll();
                    layoutManager.scrollToPositionWithOffset(groupStart, 0);
                    layoutManager.setStackFromEnd(true);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return subCategories.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private View selectedView;
        private TextView nameText;
        private View noneView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgFilterView);
            selectedView = itemView.findViewById(R.id.selected_view);
            nameText = itemView.findViewById(R.id.txtFilterName);
            noneView = itemView.findViewById(R.id.none);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int positionInAdapter = getAdapterPosition();
                    if (positionInAdapter == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // Read by RecyclerViewOnScroll once scrolling settles.
                    fromClick = true;

                    SubCategory subCategory = subCategories.get(positionInAdapter);

                    Filter filter = subCategory.getFilter();

                    if (listener != null) {
                        // The group index is reported before the null substitution below, so a tap
                        // on position 0 still reports the index of that item's group.
                        listener.onFilterIndexChanged(filter.getIndex());
                    }

                    // the first item stands for "no filter"
                    if (positionInAdapter == 0) {
                        subCategory = null;
                    }

                    // Selection is updated before the listener is told, so the listener already
                    // sees the new selectedPosition.
                    setSelectedPosition(positionInAdapter);

                    if (listener != null) {
                        listener.onSubCategorySelected(subCategory, positionInAdapter, true);
                    }
                }

            });
        }
    }
}
