/*
 * Keeps a list of collage layouts supplied by refreshData and shows each layout's theme image as
 * its thumbnail, with an accent background behind the selected one. A tap stores the new
 * selection, redraws every row and then reports the layout with its position. setSelectedIndex
 * lets the screen set the selection from outside, without a redraw.
 */
package com.tormero.collage.photoeditor.col.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.photocollage.PhotoCollageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout list: one thumbnail (the layout's theme image) per layout. A tap highlights it and
 * reports the layout and its position.
 */
public class PhotoCollageAdapter extends RecyclerView.Adapter<PhotoCollageAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(PhotoCollageLayout photoCollageLayout, int position);
    }

    private final Context context;
    /**
     * refreshData stores the caller's list itself rather than a copy, and the rows read from that
     * same list object.
     */
    private List<PhotoCollageLayout> layoutData = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private int selectedIndex = -1;

    public PhotoCollageAdapter(Context context) {
        this.context = context;
    }

    /**
     * bitmaps are the photos a thumbnail could show; the thumbnails here are the layouts' theme
     * images, so they are not drawn.
     */
    public void refreshData(List<PhotoCollageLayout> layouts, List<Bitmap> bitmaps) {
        layoutData = layouts;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * -1 highlights none.
     */
    public void setSelectedIndex(int selectedIndex) {
        // Does not notify, so the new highlight appears only at the next bind, for example after
        // refreshData.
        this.selectedIndex = selectedIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collage_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PhotoCollageLayout layout = layoutData.get(position);
        holder.thumbnail.setImageResource(layout.getThemeResId());
        // The background shows around the theme image, so the selected layout gets an
        // accent-coloured frame.
        holder.thumbnail.setBackgroundColor(ContextCompat.getColor(context,
                position == selectedIndex ? R.color.colorAccent : R.color.transparent));
        // A new listener is set on each bind. It reads the holder's position at tap time, so a row
        // that has moved since binding still reports the layout it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int clicked = holder.getAdapterPosition();
                selectedIndex = clicked;
                // The highlight is redrawn before the listener hears of the tap.
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(layoutData.get(clicked), clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return layoutData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivCollageLayout);
        }
    }
}
