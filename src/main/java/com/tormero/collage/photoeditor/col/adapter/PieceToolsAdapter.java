/*
 * Turns a fixed list of named tools into a row of labels and reports the ToolType of the tapped
 * one. The constructor chosen decides both which tools appear and their order, and toolList does
 * not change afterwards. Each ViewHolder reads the adapter's list and listener at tap time.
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

/** The tools for one picture of a collage, film strip or picture-in-picture frame. */
public class PieceToolsAdapter extends RecyclerView.Adapter<PieceToolsAdapter.ViewHolder> {

    public interface OnPieceFuncItemSelected {
        void onPieceFuncSelected(ToolType toolType);
    }

    /**
     * Filled only in a constructor; list order is the on-screen order, so holder positions index
     * straight into it.
     */
    private final List<EditingToolsAdapter.ToolModel> toolList = new ArrayList<>();
    private final OnPieceFuncItemSelected listener;

    /** Picture-in-picture: rotate, mirror, replace and close. */
    public PieceToolsAdapter(OnPieceFuncItemSelected listener) {
        this.listener = listener;
        toolList.add(new EditingToolsAdapter.ToolModel("Rotate", ToolType.ROTATE));
        toolList.add(new EditingToolsAdapter.ToolModel("Mirror", ToolType.H_FLIP));
        toolList.add(new EditingToolsAdapter.ToolModel("Replace", ToolType.REPLACE));
        toolList.add(new EditingToolsAdapter.ToolModel("Cancel", ToolType.Cancel));
    }

    /** Collage and film strip: filter, crop, rotate, flips and replace; withCancel adds a close item. */
    public PieceToolsAdapter(OnPieceFuncItemSelected listener, boolean withCancel) {
        this.listener = listener;
        toolList.add(new EditingToolsAdapter.ToolModel("Filter", ToolType.FILTER));
        toolList.add(new EditingToolsAdapter.ToolModel("Crop", ToolType.CROP));
        toolList.add(new EditingToolsAdapter.ToolModel("Rotate", ToolType.ROTATE));
        toolList.add(new EditingToolsAdapter.ToolModel("H-Flip", ToolType.H_FLIP));
        toolList.add(new EditingToolsAdapter.ToolModel("V-Flip", ToolType.V_FLIP));
        toolList.add(new EditingToolsAdapter.ToolModel("Replace", ToolType.REPLACE));
        // withCancel false leaves six items; true adds Cancel as the seventh.
        if (withCancel) {
            toolList.add(new EditingToolsAdapter.ToolModel("Cancel", ToolType.Cancel));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool_label, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the label is bound per position; the click listener is attached once per holder and
        // looks the tool up when tapped.
        holder.label.setText(toolList.get(position).name);
    }

    @Override
    public int getItemCount() {
        return toolList.size();
    }

    /**
     * Not static, so it can read toolList and listener of the enclosing adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvLabel);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // getAdapterPosition gives NO_POSITION while the holder has no valid position, for
                // example during a data change, so such taps are dropped instead of indexing
                // toolList with -1.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onPieceFuncSelected(toolList.get(position).toolType);
                }
            });
        }
    }
}
