/*
 * Shows the six text tools as labels and hands a tapped tool's type to the listener without
 * changing the highlight itself. The highlight lives in selectedTag, a string compared with each
 * row's position written as text. The screen therefore decides which tab looks selected by calling
 * setSelectedPosition or setSelectedTag after it handles the tap.
 */
package com.tormero.collage.photoeditor.col.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.col.utils.ToolType;

import java.util.ArrayList;
import java.util.List;

/**
 * The text tool's tabs 0..5: keyboard, font, colour, style, background, align. A tap only reports
 * the tab; the screen highlights it with setSelectedPosition, whose number is also the selected
 * tag ("" = none).
 */
public class AddTextAdapter extends RecyclerView.Adapter<AddTextAdapter.ViewHolder> {

    public interface OnTextToolSelected {
        void onTextToolSelected(ToolType toolType);
    }

    private final Context context;
    private final OnTextToolSelected listener;
    /**
     * Reuses EditingToolsAdapter's tool model; the order of the adds fixes the positions 0..5 that
     * selection numbers refer to.
     */
    private final List<EditingToolsAdapter.ToolModel> toolList = new ArrayList<>();
    private String selectedTag = "";

    public AddTextAdapter(Context context, OnTextToolSelected listener) {
        this.context = context;
        this.listener = listener;
        toolList.add(new EditingToolsAdapter.ToolModel("Keyboard", ToolType.Keyboard));
        toolList.add(new EditingToolsAdapter.ToolModel("Font", ToolType.Font));
        toolList.add(new EditingToolsAdapter.ToolModel("Color", ToolType.ColorText));
        toolList.add(new EditingToolsAdapter.ToolModel("Style", ToolType.Style));
        toolList.add(new EditingToolsAdapter.ToolModel("BG", ToolType.BG));
        toolList.add(new EditingToolsAdapter.ToolModel("Align", ToolType.Align));
    }

    public void setSelectedPosition(int position) {
        setSelectedTag(String.valueOf(position));
    }

    /**
     * Any tag other than "0" to "5", including "", highlights no row; every row is rebound to show
     * the change.
     */
    public void setSelectedTag(String tag) {
        this.selectedTag = tag;
        notifyDataSetChanged();
    }

    public String getSelectedTag() {
        return selectedTag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tool_label, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.label.setText(toolList.get(position).name);
        holder.label.setBackgroundResource(selectedTag.equals(String.valueOf(position))
                ? R.color.tool_item_selected : R.color.tool_item_normal);
    }

    @Override
    public int getItemCount() {
        return toolList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvLabel);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A tap while the list is still being laid out has no position and is dropped. The
                // listener is not null-checked, so the constructor must receive one.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onTextToolSelected(toolList.get(position).toolType);
                }
            });
        }
    }
}
