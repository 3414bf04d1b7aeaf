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

/**
 * Shows each int entry as a tinted swatch or as a drawable resource, depending on displayMode.
 * Taps report the position to colorListener.
 */
public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder> {
    private Activity activity;
    Color colorListener;
    ArrayList<Integer> colors;
    int displayMode;
    /**
     * Same encoding as FontsAdapter: an empty string means no selection. The value is compared as
     * text, never parsed.
     */
    String selectedPosition = "";

    public TextColorAdapter(ArrayList<Integer> arrayList, int i, Activity activity) {
        this.colors = arrayList;
        this.displayMode = i;
        this.activity = activity;
    }

    public void onBindViewHolder(TextColorAdapter.ViewHolder viewHolder, int i) {
        if (this.selectedPosition.equals("")) {
            viewHolder.borderView.setVisibility(View.GONE);
        } else if (this.selectedPosition.equals(String.valueOf(i))) {
            viewHolder.borderView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.borderView.setVisibility(View.GONE);
        }
        // The entry value 1 marks the "none" item. It shows the none overlay and skips the swatch.
        if (this.colors.get(i).intValue() == 1) {
            viewHolder.noneColorView.setVisibility(View.VISIBLE);
            return;
        }
        viewHolder.noneColorView.setVisibility(View.GONE);
        // In mode 1, entries are colors that tint stroke_rect. Any other mode treats entries as
        // drawable resource ids.
        if (this.displayMode == 1) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.stroke_rect);
            // Multiply and add use the same color, so each channel becomes at least that color's
            // channel. For example, with 0xFFFF0000 a white pixel's red becomes 255, and green and
            // blue become 0.
            drawable.setColorFilter(new LightingColorFilter(this.colors.get(i).intValue(), this.colors.get(i).intValue()));
            viewHolder.colorView.setImageDrawable(drawable);
            return;
        }
        viewHolder.colorView.setImageResource(this.colors.get(i).intValue());
    }

    public TextColorAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.adapter_color_item, viewGroup, false);
        return new TextColorAdapter.ViewHolder(inflate);
    }

    public void setColorListener(Color color) {
        this.colorListener = color;
    }

    public void setSelectedPosition(int i) {
        this.selectedPosition = String.valueOf(i);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.colors.size();
    }

    public interface Color {
        void onColorSelected(int i);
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
                    // The position goes out unchanged and may be -1 (NO_POSITION). colorListener
                    // must be set before any tap.
                    colorListener.onColorSelected(getAdapterPosition());
                }
            });
        }
    }
}
