/*
 * Shows one row for each Filter group by its name and keeps one row highlighted. A tap resolves
 * the holder's current adapter position and moves the highlight through setSelectedPosition, which
 * rebinds the old and new rows and scrolls the list to the new one. It then reports the Filter and
 * its position to the listener. The RecyclerView used for scrolling stays null until the first
 * view holder has been created, because it is taken from that holder's parent.
 */
package com.tormero.collage.photoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.model.Filter;
import com.tormero.collage.photoeditor.utils.ScrollAnim;

import java.util.List;

public class FilterMainCategoryAdapter extends RecyclerView.Adapter<FilterMainCategoryAdapter.ViewHolder> {

    Context context;
    List<Filter> filters;

    /**
     * Starts at 0, so the first group is highlighted before any tap.
     */
    private int selectedPosition = 0;
    RecyclerView recyclerView;

    public interface onSelectCategoryListener {
        void onCategorySelected(Filter filter, int position);
    }

    onSelectCategoryListener listener;

    public FilterMainCategoryAdapter(Context context, List<Filter> filters, onSelectCategoryListener categoryListener) {
        this.context = context;
        this.filters = filters;
        this.listener = categoryListener;
    }

    /**
     * Example: moving from 2 to 5 rebinds rows 2 and 5 and scrolls to 5. A negative position
     * clears the highlight without scrolling. Both rows are notified even when the position has
     * not changed.
     */
    public void setSelectedPosition(int position) {

        final int oldPosition = selectedPosition;
        this.selectedPosition = position;

        if (oldPosition >= 0)
            this.notifyItemChanged(oldPosition);

        if (selectedPosition >= 0) {
            this.notifyItemChanged(selectedPosition);
            ScrollAnim.scrollToPosition(recyclerView,selectedPosition);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        Filter filter = filters.get(position);

        holder.nameText.setText(filter.getGroupName());

        // Selection is applied again on every bind, so a recycled view never keeps another row's
        // highlight.
        holder.itemView.setSelected(position == selectedPosition);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Captured only once, from the parent passed in when the first holder is created.
        if (recyclerView == null && parent instanceof RecyclerView) {
            recyclerView = (RecyclerView) parent;
        }


        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_filter_main_cate_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_group_name);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This is RecyclerView.NO_POSITION (-1) while the row's position is
                    // unresolved. In that case the tap is ignored.
                    int positionInAdapter = getAdapterPosition();
                    if (positionInAdapter == RecyclerView.NO_POSITION)
                        return;

                    setSelectedPosition(positionInAdapter);

                    if (listener!=null)
                        listener.onCategorySelected(filters.get(positionInAdapter),positionInAdapter);
                }

            });
        }
    }
}
