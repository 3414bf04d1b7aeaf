package com.tormero.collage.photoeditor.activity.editor.insta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas backgrounds of the ratio ("insta") tool: the blurred photo first, then plain colours,
 * then drawable backgrounds. One entry is bordered, the first by default.
 */
public class InstaAdapter extends RecyclerView.Adapter<InstaAdapter.ViewHolder> {

    private BackgroundInstaListener listener;
    private List<SquareView> squareViews = new ArrayList<>();
    private int selectedIndex = 0;

    public interface BackgroundInstaListener {
        void onBackgroundSelected(SquareView squareView, int index);
    }

    /**
     * One background: a colour (isColor, value = ARGB) or a drawable (value = resource ID). The
     * entry named "Blur" shows the blurred photo instead.
     */
    public static class SquareView {
        public boolean isColor;
        public int value;
        public String name;

        public SquareView(int value, String name, boolean isColor) {
            this.value = value;
            this.name = name;
            this.isColor = isColor;
        }
    }

    public InstaAdapter(Context context, BackgroundInstaListener listener) {
        this.listener = listener;
        squareViews.add(new SquareView(R.drawable.thumb_blur, "Blur", false));
        squareViews.add(new SquareView(Color.WHITE, "White", true));
        squareViews.add(new SquareView(Color.BLACK, "Black", true));
        squareViews.add(new SquareView(Color.parseColor("#9E9E9E"), "Grey", true));
        squareViews.add(new SquareView(Color.parseColor("#E91E63"), "Pink", true));
        squareViews.add(new SquareView(Color.parseColor("#2196F3"), "Blue", true));
        squareViews.add(new SquareView(R.drawable.insta_bg_1, "Background 1", false));
        squareViews.add(new SquareView(R.drawable.insta_bg_2, "Background 2", false));
    }

    public SquareView getSelectedSquareView() {
        return squareViews.get(selectedIndex);
    }

    /**
     * Moves the border only; the caller applies the background itself.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_thumb_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SquareView squareView = squareViews.get(position);
        if (squareView.isColor) {
            holder.thumb.setImageDrawable(new ColorDrawable(squareView.value));
        } else {
            holder.thumb.setImageResource(squareView.value);
        }
        holder.border.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return squareViews.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        ImageView border;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivThumb);
            border = itemView.findViewById(R.id.ivBorder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = getLayoutPosition();
                    listener.onBackgroundSelected(squareViews.get(selectedIndex), selectedIndex);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
