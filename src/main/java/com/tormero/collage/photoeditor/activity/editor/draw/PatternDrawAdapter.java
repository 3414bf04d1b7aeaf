/*
 * Adapter for a picker of pattern brushes whose thumbnails are the Drawables supplied by
 * DataBinder. selectedPosition decides which row shows a border. A tap updates it, passes the
 * tapped Drawable to the BrushPatternListener and rebinds every row.
 */
package com.tormero.collage.photoeditor.activity.editor.draw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.utils.DataBinder;

import java.util.ArrayList;

public class PatternDrawAdapter extends RecyclerView.Adapter<PatternDrawAdapter.ViewHolder> {

    /**
     * Public and starting at 0, so the first pattern is highlighted at first. Setting it directly
     * only shows after a rebind.
     */
    public int selectedPosition = 0;
    Context context;
    BrushPatternListener listener;
    ArrayList<Drawable> patterns;

    public PatternDrawAdapter(Context context, BrushPatternListener listener) {
        this.context = context;
        this.listener = listener;
        // Loaded once per adapter instance; the list holds Drawable objects, not resource ids.
        patterns = DataBinder.getPatternDrawables(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the magic brush item layout, which supplies the ivThumb and ivBorder views read
        // in the holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_brush_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The same Drawable object shown here is the one later passed to the listener on a tap.
        holder.thumb.setImageDrawable(patterns.get(position));
        if (selectedPosition == position) {
            holder.border.setVisibility(View.VISIBLE);
        }
        else {
            holder.border.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return patterns.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageFilterView thumb;
        ImageView border;


        public ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivThumb);
            border = itemView.findViewById(R.id.ivBorder);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getLayoutPosition gives the index as drawn. The listener from the
                    // constructor is then called without a null check, and the full rebind moves
                    // the border.
                    selectedPosition = getLayoutPosition();
                    listener.onPatternSelected(patterns.get(selectedPosition));
                    notifyDataSetChanged();
                }
            });
        }
    }
}
