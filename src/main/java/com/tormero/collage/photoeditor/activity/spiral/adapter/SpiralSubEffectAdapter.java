/*
 * Flattens the effects of every category into one list of thumbnails, marks one as selected, and
 * reports category changes and effect picks to a listener. On the first holder creation it
 * captures the RecyclerView and attaches SpiralRecyclerViewOnScroll, which reads and writes this
 * adapter's public fields to keep the category in step with scrolling. A tap checks that the
 * effect's two files exist or that the network is available. It then sets selectedByClick, reports
 * the category, moves the selection and reports the effect, in that order. scrollToCategory jumps
 * the list so that a category's first effect is at the start.
 */
package com.tormero.collage.photoeditor.activity.spiral.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.spiral.model.SpiralCategory;
import com.tormero.collage.photoeditor.activity.spiral.model.SpiralSubCategoryData;
import com.tormero.collage.photoeditor.utils.DataBinder;
import com.tormero.collage.photoeditor.utils.ScrollAnim;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpiralSubEffectAdapter extends RecyclerView.Adapter<com.tormero.collage.photoeditor.activity.spiral.adapter.SpiralSubEffectAdapter.ViewHolder> {
    Context context;
    RecyclerView recyclerView;
    /**
     * While true, the scroll listener ignores scroll events and clears this flag once the scroll
     * state becomes idle or dragging; nothing in this adapter sets it.
     */
    public boolean scrollLocked;
    /**
     * Effects of all categories in category order, so each adapter position maps to one effect and
     * its getCategory gives the owning category.
     */
    public List<SpiralSubCategoryData> subList = new ArrayList<>();
    /**
     * Index of the current category as returned by SpiralCategory.getIndex, not an adapter
     * position.
     */
    public int selectedCategoryIndex = 0;
    /**
     * Adapter position of the highlighted thumbnail; it starts at 0.
     */
    public int selectedPosition = 0;
    /**
     * Set by a click so that the next idle scroll state uses selectedPosition instead of the
     * layout manager's position. The scroll listener clears it when a scroll settles or a drag
     * starts.
     */
    public boolean selectedByClick = false;
    /**
     * While true, taps on thumbnails are ignored entirely; nothing in this adapter sets it.
     */
    public boolean clickLocked = false;
    /**
     * May be null; every call on it is guarded.
     */
    public subCategoryListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private View selectedView;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.imgSpiralThumb);
            selectedView = itemView.findViewById(R.id.selected_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    if (!SpiralSubEffectAdapter.this.clickLocked) {
                        int idx = getAdapterPosition();
                        // A tap while the list is being updated has no row to act on.
                        if (idx == RecyclerView.NO_POSITION) {
                            return;
                        }
                        SpiralSubCategoryData data = SpiralSubEffectAdapter.this.subList.get(idx);
                        // Effect files missing locally need a network connection to be fetched
                        if (!new File(data.getBackEffectPath()).exists() || !new File(data.getFrontEffectPath()).exists()) {
                            if (DataBinder.isNetworkAvailable(SpiralSubEffectAdapter.this.context)) {
                                // This is set before selectPosition starts a smooth scroll, so
                                // that when the scroll settles the scroll listener takes
                                // selectedPosition rather than the first visible item.
                                SpiralSubEffectAdapter.this.selectedByClick = true;
                                SpiralCategory category = data.getCategory();
                                if (SpiralSubEffectAdapter.this.listener != null) {
                                    // The category is reported before the selection moves, and the
                                    // effect is reported after it.
                                    SpiralSubEffectAdapter.this.listener.onCategoryChanged(category.getIndex());
                                }
                                SpiralSubEffectAdapter.this.selectPosition(idx);
                                if (SpiralSubEffectAdapter.this.listener != null) {
                                    SpiralSubEffectAdapter.this.listener.onEffectSelected(data, idx);
                                    return;
                                }
                                return;
                            }
                            // Reached only when an effect file is missing and there is no network.
                            // The selection stays unchanged.
                            Toast.makeText(SpiralSubEffectAdapter.this.context, "失败，请检查您的网络连接！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SpiralSubEffectAdapter.this.selectedByClick = true;
                        SpiralCategory category = data.getCategory();
                        if (SpiralSubEffectAdapter.this.listener != null) {
                            SpiralSubEffectAdapter.this.listener.onCategoryChanged(category.getIndex());
                        }
                        SpiralSubEffectAdapter.this.selectPosition(idx);
                        if (SpiralSubEffectAdapter.this.listener != null) {
                            SpiralSubEffectAdapter.this.listener.onEffectSelected(data, idx);
                        }
                    }
                }
            });
        }
    }

    public interface subCategoryListener {
        void onCategoryChanged(int index);

        void onEffectSelected(SpiralSubCategoryData subCategoryData, int position);
    }

    public SpiralSubEffectAdapter(Context c, List<SpiralCategory> categories, subCategoryListener listener) {
        this.context = c;
        this.listener = listener;
        // References are copied into a new list, so categories with 3 and 2 effects give positions
        // 0 to 2 and 3 to 4. A later setSubList on a category does not change this adapter.
        for (SpiralCategory category : categories) {
            this.subList.addAll(category.getSubList());
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.recyclerView == null && (parent instanceof RecyclerView)) {
            this.recyclerView = (RecyclerView) parent;
            // setOnScrollListener keeps a single listener, so it replaces any listener set earlier
            // through the same call.
            this.recyclerView.setOnScrollListener(new SpiralRecyclerViewOnScroll(this));
        }
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_spiral_sub_item, parent, false));
    }

    public void scrollToCategory(SpiralCategory category) {
        if (category != null) {
            // SpiralSubCategoryData does not override equals, so the search matches the very
            // object the constructor copied from the category's list.
            int index = this.subList.indexOf(category.leftMarginData());
            if (this.recyclerView != null) {
                LinearLayoutManager rvLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
                if (rvLayoutManager == null) {
                    return;
                }
                // This is set before scrolling so that a later onScrolled landing in this category
                // sees no change and does not report it again.
                this.selectedCategoryIndex = category.getIndex();
                this.recyclerView.stopNestedScroll();
                // An offset of 0 puts the category's first effect at the start edge of the list.
                rvLayoutManager.scrollToPositionWithOffset(index, 0);
                rvLayoutManager.setStackFromEnd(true);
            }
        }
    }

    /**
     * Linear search by equal thumb path; when nothing matches, including a null path, it returns
     * 0, so the first effect is used as the fallback.
     */
    public int indexOfThumbPath(String path) {
        for (int i = 0; i < this.subList.size(); i++) {
            if (this.subList.get(i).getThumbPath().equals(path)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Unlike the category adapter, reselecting the current position does nothing; for example,
     * selectPosition(4) while 4 is selected neither redraws nor scrolls.
     */
    public void selectPosition(int adapterPosition) {
        int oldPos = this.selectedPosition;
        this.selectedPosition = adapterPosition;
        if (oldPos >= 0 && oldPos != adapterPosition) {
            notifyItemChanged(oldPos);
        }
        int newPos = this.selectedPosition;
        if (newPos >= 0 && oldPos != newPos) {
            notifyItemChanged(newPos);
            ScrollAnim.smoothScrollTo(this.recyclerView, this.selectedPosition);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ViewHolder holder, int position) {
        SpiralSubCategoryData data = this.subList.get(position);
        if (this.selectedPosition == position) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        // The thumbnail is decoded from its file on every bind; decodeFile gives null for an
        // unreadable file, which leaves the image empty.
        Bitmap bitmap = BitmapFactory.decodeFile(data.getThumbPath());
        holder.thumbView.setImageBitmap(bitmap);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.subList.size();
    }

    /**
     * Moves the highlight without scrolling and rebinds every row; the position is not
     * range-checked.
     */
    public void resetSelection(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
