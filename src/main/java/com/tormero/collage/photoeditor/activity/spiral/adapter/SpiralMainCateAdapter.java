/*
 * Shows category names in a list and keeps one row marked as selected, with the first row selected
 * from the start. A tap moves the selection, redraws the old and new rows, smooth-scrolls to the
 * new row, and then passes the category and its position to the listener. The RecyclerView used
 * for scrolling is taken from the parent of the first holder created, so it stays null until a row
 * has been created.
 */
package com.tormero.collage.photoeditor.activity.spiral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.spiral.model.SpiralCategory;
import com.tormero.collage.photoeditor.utils.ScrollAnim;

import java.util.List;

public class SpiralMainCateAdapter extends RecyclerView.Adapter<SpiralMainCateAdapter.ViewHolder> {
    Context context;
    List<SpiralCategory> categories;
    /**
     * Adapter position of the highlighted row; it starts at 0, so the first category is drawn
     * selected before any tap.
     */
    private int selectedPosition = 0;
    onSelectCategoryListener listener;
    RecyclerView recyclerView;

    public SpiralMainCateAdapter(Context c, List<SpiralCategory> categories, onSelectCategoryListener listener) {
        this.context = c;
        this.categories = categories;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout categoryLayout;
        TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            categoryLayout = itemView.findViewById(R.id.rlCategory);
            nameView = itemView.findViewById(R.id.txt_group_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    int idx = getAdapterPosition();
                    // The selection moves before the listener is called, so the listener already
                    // sees this adapter pointing at the tapped row.
                    selectPosition(idx);
                    if (listener != null) {
                        listener.onCategorySelected(categories.get(idx), idx);
                    }
                }
            });
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is captured only once, the first time a holder is created inside a
        // RecyclerView.
        if (this.recyclerView == null && (parent instanceof RecyclerView)) {
            this.recyclerView = (RecyclerView) parent;
        }
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_spiral_main_cate_item, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ViewHolder holder, int position) {
        SpiralCategory category = this.categories.get(position);
        holder.nameView.setText(category.getCateName());
        // Only the row whose position equals selectedPosition gets the selected state, so
        // rebinding a row clears a stale highlight.
        holder.categoryLayout.setSelected(position == this.selectedPosition);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.categories.size();
    }

    /**
     * Both rows are notified even when the position does not change; for example, selecting 2
     * while 2 is selected redraws row 2 twice and scrolls to it again. A negative position such as
     * -1 skips the redraw and the scroll.
     */
    public void selectPosition(int position) {
        int oldPos = this.selectedPosition;
        this.selectedPosition = position;
        if (oldPos >= 0) {
            notifyItemChanged(oldPos);
        }
        int newPos = this.selectedPosition;
        if (newPos >= 0) {
            notifyItemChanged(newPos);
            ScrollAnim.smoothScrollTo(this.recyclerView, this.selectedPosition);
        }
    }

    public interface onSelectCategoryListener {
        void onCategorySelected(SpiralCategory category, int position);
    }
}
