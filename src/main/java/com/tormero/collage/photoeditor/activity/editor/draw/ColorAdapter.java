/*
 * RecyclerView adapter for a row of color swatches with one highlighted selection, which taps move
 * and report to a ColorListener. Each entry in the colors list is either the marker value 1, shown
 * as a "none" icon, or a color painted by tinting a stroke rectangle. The selection lives in
 * selectedPosition, and every change rebinds all rows so only the selected row shows its border.
 */
package com.tormero.collage.photoeditor.activity.editor.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.utils.DataBinder;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    /**
     * Index whose border is shown; it starts at 0, so the first swatch is highlighted before any
     * tap.
     */
    public int selectedPosition = 0;
    /**
     * Bind mode switch: at its default of 1 each entry is treated as an ARGB color, and any other
     * value makes bind treat entries as drawable resource ids.
     */
    int useDrawableColors = 1;
    /**
     * Must be set through setColorListener before the first tap, since the click handler calls it
     * without a null check.
     */
    ColorListener colorListener;
    private Context context;
    private List<Integer> colors;




    public interface ColorListener {
        void onColorSelected(int color, int selectedPosition);
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }







    /**
     * Swatches come from DataBinder's "BG" color list rather than from the brush colors used by
     * the other constructor.
     */
    public ColorAdapter(Context context, boolean withBackground) {
        this.context = context;
        colors = DataBinder.getColorList("BG");

    }

    public ColorAdapter(Context context) {
        this.context = context;
        colors = DataBinder.getBrushColors();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_color_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (selectedPosition == position) {
            holder.border.setVisibility(View.VISIBLE);
        }
        else
            holder.border.setVisibility(View.GONE);


        // the value 1 marks the "no color" entry
        if (colors.get(position) == 1) {
            holder.noneColorView.setVisibility(View.VISIBLE);
        }
        else {
            holder.noneColorView.setVisibility(View.GONE);

            if (useDrawableColors == 1) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.stroke_rect);
                // LightingColorFilter multiplies each RGB channel by the first color and then adds
                // the second, clamping at 255. For 0xFFFF0000, red becomes base red plus 255,
                // clamped to 255, while green and blue become 0, so the outline is pure red.
                drawable.setColorFilter(new LightingColorFilter(colors.get(position), colors.get(position)));
                holder.colorView.setImageDrawable(drawable);
            }
            else {
                // In this mode the stored integer is used as a drawable resource id, not a color.
                holder.colorView.setImageResource(colors.get(position));
            }
        }
    }


    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Rebinds every row so the old border hides and the new one shows.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView colorView;
        ImageView border;
        ImageView noneColorView;


        ViewHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.ivBorder);
            noneColorView = itemView.findViewById(R.id.ivNoneColor);
            colorView = itemView.findViewById(R.id.ivColor);
            // The tap handler sits on the swatch image, not on the whole item view.
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the index as currently drawn. The listener gets the
                    // raw list value, which may be the none marker 1, along with that index, and
                    // then all rows rebind.
                    selectedPosition = getLayoutPosition();
                    colorListener.onColorSelected(colors.get(selectedPosition), selectedPosition);
                    notifyDataSetChanged();

                }
            });
        }
    }

}
