/*
 * Shows template category names in one row and keeps one of them highlighted. A tap, or a call to
 * setSelectedCategory, moves selectedPosition, rebinds the old and new rows and scrolls the new
 * one into view. Only a tap goes on to tell the listener which category was chosen. The
 * RecyclerView reference used for scrolling is captured when the adapter is attached.
 */
package com.tormero.collage.photoeditor.activity.pip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.model.Template;
import com.tormero.collage.photoeditor.utils.ScrollAnim;

import java.util.List;

/**
 * Template category names in one row. One row stays highlighted; a tap highlights it and reports
 * the category so the template list can jump to it.
 */
public class TemplateCateAdapter extends RecyclerView.Adapter<TemplateCateAdapter.ViewHolder> {
    Context context;
    List<Template> categories;
    onSelectCategoryListener listener;
    /**
     * Set only in onAttachedToRecyclerView; until then it is null.
     */
    RecyclerView recyclerView;
    /**
     * Starts at 0, so the first category shows as selected before any tap.
     */
    private int selectedPosition = 0;

    /**
     * Keeps the given list and reads names and the count from it on each bind.
     */
    public TemplateCateAdapter(Context c, List<Template> categories, onSelectCategoryListener listener) {
        this.context = c;
        this.categories = categories;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtTemplateCate);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION appears while the row's position is pending, for example during
                    // a removal, and the tap is then ignored.
                    int idx = getAdapterPosition();
                    if (idx == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The highlight moves before the listener runs, so the listener sees the row
                    // already selected.
                    setSelectedCategory(idx);
                    if (listener != null) {
                        listener.onTemplateCategorySelected(categories.get(idx), idx);
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the view itself while the parent's layout params
        // still apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_template_cate_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameView.setText(categories.get(position).getCateName());
        // Drives the row's selected state, which the layout's state-based styling uses for the
        // highlight.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Highlights the category at position (the Template index) and scrolls it into view. It does
     * not call the listener.
     */
    public void setSelectedCategory(int position) {
        // Only the old and new rows are rebound. If both are the same position, that row is simply
        // rebound twice.
        int oldPos = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPos);
        notifyItemChanged(position);
        // Called before attach, this passes a null recyclerView.
        ScrollAnim.smoothScrollTo(recyclerView, position);
    }

    public interface onSelectCategoryListener {
        void onTemplateCategorySelected(Template category, int position);
    }
}
