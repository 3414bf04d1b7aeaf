/*
 * Builds its list of AspectRatio objects once in the constructor, shows each as a label and
 * reports taps to an optional listener. The highlight is separate: selectedPosition changes only
 * from outside, so a tap shows nothing until the screen calls setSelectedPosition.
 */
package com.tormero.collage.photoeditor.col.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.steelkiwi.cropiwa.AspectRatio;
import com.tormero.collage.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ratio list. A tap only reports the ratio and its position; the screen highlights it with
 * setSelectedPosition (-1 = none). The crop list starts with a free entry, 10:10.
 */
public class AspectRatioPreviewAdapter extends RecyclerView.Adapter<AspectRatioPreviewAdapter.ViewHolder> {

    public interface OnNewSelectedListener {
        void onNewAspectRatioSelected(AspectRatio aspectRatio, int position);
    }

    /**
     * The order fixes positions. In the fixed-only list 4:3 is at position 1; in the crop list it
     * is at position 2, because the free entry comes first.
     */
    private static final int[][] RATIOS = {{1, 1}, {4, 3}, {3, 4}, {5, 4}, {4, 5}, {3, 2}, {2, 3}, {9, 16}, {16, 9}};

    private final Context context;
    private final List<AspectRatio> ratios = new ArrayList<>();
    private OnNewSelectedListener listener;
    private int selectedPosition = -1;

    /** The crop screen's list: free, then the fixed ratios. */
    public AspectRatioPreviewAdapter(Context context) {
        this(false, context);
    }

    /** fixedOnly: positions 0..8 are 1:1, 4:3, 3:4, 5:4, 4:5, 3:2, 2:3, 9:16, 16:9. */
    public AspectRatioPreviewAdapter(boolean fixedOnly, Context context) {
        this.context = context;
        if (!fixedOnly) {
            // 10:10 marks the free entry; onBindViewHolder labels any 10:10 ratio "Free", and
            // RATIOS contains none.
            ratios.add(new AspectRatio(10, 10));
        }
        for (int[] ratio : RATIOS) {
            ratios.add(new AspectRatio(ratio[0], ratio[1]));
        }
    }

    public void setListener(OnNewSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row so the old highlight is cleared; -1, or any position outside the list,
     * highlights nothing.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tool_label, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AspectRatio ratio = ratios.get(position);
        holder.label.setText(ratio.getWidth() == 10 && ratio.getHeight() == 10
                ? "Free" : ratio.getWidth() + ":" + ratio.getHeight());
        holder.label.setBackgroundResource(position == selectedPosition
                ? R.color.tool_item_selected : R.color.tool_item_normal);
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvLabel);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // With no listener set, or while the row has no settled position, taps are
                // ignored.
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onNewAspectRatioSelected(ratios.get(position), position);
                }
            });
        }
    }
}
