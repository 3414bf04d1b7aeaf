/*
 * Generic base adapter for a horizontal row of thumbnails with one bordered entry. Subclasses fill
 * items, draw each thumbnail in bindThumb and react to a tap in onItemSelected. selectedIndex is
 * shared by the tap handler, setSelectedIndex and onBindViewHolder. Every change to it is followed
 * by a full rebind, so only the row at selectedIndex shows its border.
 */
package com.tormero.collage.photoeditor.activity.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of effect thumbnails (effect thumbnail item layout); one entry is bordered, the first by
 * default. A tap borders the entry and hands it to onItemSelected.
 */
public abstract class ThumbAdapter<T> extends RecyclerView.Adapter<ThumbAdapter.ViewHolder> {

    /**
     * Subclasses fill this in their constructors; the row count and each bind read from it.
     */
    protected List<T> items = new ArrayList<>();
    /**
     * Compared with each position on bind to decide which row shows the border.
     */
    protected int selectedIndex = 0;

    /**
     * Called on every bind, including rebinds after a selection change, so it should only set the
     * image.
     */
    protected abstract void bindThumb(ImageView thumb, T item);

    /**
     * Runs after selectedIndex has moved to index but before the rows are rebound.
     */
    protected abstract void onItemSelected(T item, int index);

    /**
     * Moves the border only; the caller applies the item itself.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Rebinds every row so the previously bordered row loses its border.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_thumb_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time because a holder is reused for other positions while its
                // listener is set only once.
                selectedIndex = holder.getLayoutPosition();
                onItemSelected(items.get(selectedIndex), selectedIndex);
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindThumb(holder.thumb, items.get(position));
        // INVISIBLE rather than GONE keeps the border's space in the layout, so thumbnails do not
        // shift when the selection moves.
        holder.border.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        ImageView border;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivThumb);
            border = itemView.findViewById(R.id.ivBorder);
        }
    }
}
