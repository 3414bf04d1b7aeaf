/*
 * Shows color swatches with a selection border and reports taps to a Color listener by position.
 * Each entry in colors is read in one of three ways. The value 1 marks a "no color" cell.
 * Otherwise, displayMode 1 treats the value as a color that tints a stroked rectangle, and any
 * other mode treats it as a drawable resource id. The selected row is set from outside through
 * setSelectedPosition, which rebinds all rows.
 */
package com.tormero.collage.photoeditor.col.addtext.adapter;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;

import java.util.ArrayList;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder> {
    private Activity activity;
    Color colorListener;
    ArrayList<Integer> colors;
    /**
     * A value of 1 means colors holds color values; any other value means colors holds drawable
     * resource ids.
     */
    int displayMode;
    /**
     * An empty string means no selection; otherwise the field holds a row index as text, compared
     * with String.valueOf(position) during binding.
     */
    String selectedPosition = "";

    public TextColorAdapter(ArrayList<Integer> colors, int displayMode, Activity activity) {
        this.colors = colors;
        this.displayMode = displayMode;
        this.activity = activity;
    }

    public void onBindViewHolder(TextColorAdapter.ViewHolder viewHolder, int position) {
        if (this.selectedPosition.equals("")) {
            viewHolder.borderView.setVisibility(View.GONE);
        } else if (this.selectedPosition.equals(String.valueOf(position))) {
            viewHolder.borderView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.borderView.setVisibility(View.GONE);
        }
        // The value 1 is checked before displayMode, so an entry of 1 always shows the none-color
        // marker and never reaches either display path.
        if (this.colors.get(position) == 1) {
            viewHolder.noneColorView.setVisibility(View.VISIBLE);
            return;
        }
        viewHolder.noneColorView.setVisibility(View.GONE);
        if (this.displayMode == 1) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.stroke_rect);
            // LightingColorFilter multiplies each pixel's RGB by the color and then adds the same
            // color, which tints the stroke_rect drawable toward that color.
            drawable.setColorFilter(new LightingColorFilter(this.colors.get(position), this.colors.get(position)));
            viewHolder.colorView.setImageDrawable(drawable);
            return;
        }
        viewHolder.colorView.setImageResource(this.colors.get(position));
    }

    public TextColorAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new TextColorAdapter.ViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.adapter_color_item, viewGroup, false));
    }

    public void setColorListener(Color colorListener) {
        this.colorListener = colorListener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = String.valueOf(position);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.colors.size();
    }

    public interface Color {
        void onColorSelected(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView borderView;
        ImageView colorView;
        ImageView noneColorView;

        public ViewHolder(View view) {
            super(view);
            this.colorView = view.findViewById(R.id.ivColor);
            this.borderView = view.findViewById(R.id.ivBorder);
            this.noneColorView = view.findViewById(R.id.ivNoneColor);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setColorListener must be called before the first tap. The raw adapter
                    // position is passed on, and it is -1 when the holder has no current position.
                    colorListener.onColorSelected(getAdapterPosition());
                }
            });
        }
    }
}
