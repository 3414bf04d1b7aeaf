/*
 * Holds one of two fixed tool lists, chosen at construction, and shows each tool as a label. A tap
 * records the position, turns the highlight on, rebinds every row and then calls the listener with
 * the tool's type. The highlight needs both itemSelected and a matching selectedIndex. So
 * setItemSelected(false) hides it but keeps the index, and a later setItemSelected(true) brings
 * back the last tapped tool.
 */
package com.tormero.collage.photoeditor.col.adapter;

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
 * The main tool bar of the editor and of the collage screen. A tap highlights the tool and reports
 * it; setItemSelected(false) takes the highlight away again.
 */
public class EditingToolsAdapter extends RecyclerView.Adapter<EditingToolsAdapter.ViewHolder> {

    public interface OnItemSelected {
        void onToolSelected(ToolType toolType);
    }

    private final List<ToolModel> toolList = new ArrayList<>();
    private final OnItemSelected listener;
    /**
     * Last tapped position. It is -1 until the first tap, so nothing is highlighted before then
     * even when itemSelected is true.
     */
    private int selectedIndex = -1;
    private boolean itemSelected;

    /** The single-photo editor's tools. */
    public EditingToolsAdapter(OnItemSelected listener) {
        this(listener, false);
    }

    /** isCollage: the collage screen's tools; position 7 is the watermark offer. */
    public EditingToolsAdapter(OnItemSelected listener, boolean isCollage) {
        this.listener = listener;
        // The collage list has nine tools and the editor list ten. Filter, Sticker, Text and Brush
        // appear in both lists, but at different positions.
        if (isCollage) {
            toolList.add(new ToolModel("Layout", ToolType.LAYOUT));
            toolList.add(new ToolModel("Border", ToolType.BORDER));
            toolList.add(new ToolModel("Ratio", ToolType.RATIO));
            toolList.add(new ToolModel("Filter", ToolType.FILTER));
            toolList.add(new ToolModel("Sticker", ToolType.STICKER));
            toolList.add(new ToolModel("Text", ToolType.TEXT));
            toolList.add(new ToolModel("Background", ToolType.BACKGROUND));
            toolList.add(new ToolModel("Watermark", ToolType.WATERMARK));
            toolList.add(new ToolModel("Brush", ToolType.BRUSH));
        } else {
            toolList.add(new ToolModel("Filter", ToolType.FILTER));
            toolList.add(new ToolModel("Insta", ToolType.INSTA));
            toolList.add(new ToolModel("Adjust", ToolType.ADJUST));
            toolList.add(new ToolModel("Brush", ToolType.BRUSH));
            toolList.add(new ToolModel("Splash", ToolType.SPLASH));
            toolList.add(new ToolModel("Blur", ToolType.BLUR));
            toolList.add(new ToolModel("Mosaic", ToolType.MOSAIC));
            toolList.add(new ToolModel("Crop", ToolType.CROP));
            toolList.add(new ToolModel("Sticker", ToolType.STICKER));
            toolList.add(new ToolModel("Text", ToolType.TEXT));
        }
    }

    public void setItemSelected(boolean itemSelected) {
        this.itemSelected = itemSelected;
        notifyDataSetChanged();
    }

    /**
     * Later tools move down one place: removing position 7 in the collage list moves Brush from 8
     * to 7. A position outside the list makes List.remove throw.
     */
    public void removeTool(int position) {
        toolList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No context is stored here, so the inflater takes it from the parent RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool_label, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.label.setText(toolList.get(position).name);
        holder.label.setBackgroundResource(itemSelected && position == selectedIndex
                ? R.color.tool_item_selected : R.color.tool_item_normal);
    }

    @Override
    public int getItemCount() {
        return toolList.size();
    }

    /**
     * The name is the label text and toolType is what a tap reports. The class is package-private,
     * so AddTextAdapter in the same package can build its rows from it.
     */
    static class ToolModel {
        final String name;
        final ToolType toolType;

        ToolModel(String name, ToolType toolType) {
            this.name = name;
            this.toolType = toolType;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvLabel);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Selection is updated and redrawn before the listener runs, so a listener that
                // calls setItemSelected(false) decides the final state.
                selectedIndex = position;
                itemSelected = true;
                notifyDataSetChanged();
                listener.onToolSelected(toolList.get(position).toolType);
            });
        }
    }
}
