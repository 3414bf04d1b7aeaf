/*
 * Supplies the square choices for a collage background and tracks which one is selected. One of
 * three constructors fills squareViews once with colours, gradient resources or photo drawables.
 * onBindViewHolder reads each SquareView's flags to choose how to paint it, and gives the selected
 * position an accent background. A tap moves selectedSquareIndex, rebinds the whole list and then
 * passes the chosen SquareView to the BackgroundChangeListener.
 */
package com.tormero.collage.photoeditor.col.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.collage.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage background lists: solid colours, gradient drawables, or the pieces' photos (which the
 * screen blurs). A tap highlights the square and reports it.
 */
public class PhotoCollageBackgroundAdapter extends RecyclerView.Adapter<PhotoCollageBackgroundAdapter.ViewHolder> {

    /**
     * Receives the tapped SquareView itself, so the screen can read isColor, isBitmap, drawableId
     * and drawable to decide how to paint the background.
     */
    public interface BackgroundChangeListener {
        void onBackgroundSelected(SquareView squareView);
    }

    /**
     * One background choice: a colour (isColor, drawableId holds the colour), a drawable resource
     * (drawableId holds its id) or a drawable (drawable; isBitmap for a photo).
     */
    public static class SquareView {
        /**
         * Holds an opaque ARGB colour when isColor is true, a drawable resource id for gradient
         * squares, and 0 for photo squares.
         */
        public int drawableId;
        public String text;
        public boolean isColor;
        public boolean isBitmap;
        public Drawable drawable;

        public SquareView(int drawableId, String text, boolean isColor) {
            this.drawableId = drawableId;
            this.text = text;
            this.isColor = isColor;
        }
    }

    /**
     * Each entry is parsed with Color.parseColor, and a six-digit form gives a fully opaque
     * colour, so "#FFFFFF" becomes 0xFFFFFFFF.
     */
    private static final String[] COLORS = {"#FFFFFF", "#000000", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0",
            "#3F51B5", "#2196F3", "#00BCD4", "#009688", "#4CAF50", "#CDDC39", "#FFEB3B", "#FF9800", "#795548"};

    private static final int[] GRADIENTS = {R.drawable.bg_gradient_1, R.drawable.bg_gradient_2,
            R.drawable.bg_gradient_3, R.drawable.bg_gradient_4, R.drawable.bg_gradient_5, R.drawable.bg_gradient_6};

    private final Context context;
    private final BackgroundChangeListener listener;
    private final List<SquareView> squareViews = new ArrayList<>();
    /**
     * Adapter position of the highlighted square; -1 matches no position, so nothing starts
     * highlighted.
     */
    private int selectedSquareIndex = -1;

    public PhotoCollageBackgroundAdapter(Context context, BackgroundChangeListener listener) {
        this(context, listener, false);
    }

    /**
     * gradients: the gradient drawables instead of the solid colours.
     */
    public PhotoCollageBackgroundAdapter(Context context, BackgroundChangeListener listener, boolean gradients) {
        this.context = context;
        this.listener = listener;
        if (gradients) {
            for (int id : GRADIENTS) {
                squareViews.add(new SquareView(id, "", false));
            }
        } else {
            for (String color : COLORS) {
                squareViews.add(new SquareView(Color.parseColor(color), "", true));
            }
        }
    }

    /**
     * One square per photo.
     */
    public PhotoCollageBackgroundAdapter(Context context, BackgroundChangeListener listener, List<Drawable> drawables) {
        this.context = context;
        this.listener = listener;
        for (Drawable drawable : drawables) {
            // isColor is false and drawable is set, so onBindViewHolder takes its drawable branch
            // for these squares.
            SquareView squareView = new SquareView(0, "", false);
            squareView.isBitmap = true;
            squareView.drawable = drawable;
            squareViews.add(squareView);
        }
    }

    /**
     * -1 highlights none.
     */
    public void setSelectedSquareIndex(int selectedSquareIndex) {
        // The value is only stored and no notify is sent, so the highlight changes on the next
        // bind of the affected rows.
        this.selectedSquareIndex = selectedSquareIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collage_background, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SquareView squareView = squareViews.get(position);
        // isColor is tested first because colour squares keep their colour in drawableId; gradient
        // squares have no drawable and fall through to setImageResource.
        if (squareView.isColor) {
            holder.square.setImageDrawable(new ColorDrawable(squareView.drawableId));
        } else if (squareView.drawable != null) {
            holder.square.setImageDrawable(squareView.drawable);
        } else {
            holder.square.setImageResource(squareView.drawableId);
        }
        // The square's own background carries the highlight: accent for the selected position and
        // transparent for every other, which also clears a recycled holder.
        holder.square.setBackgroundColor(ContextCompat.getColor(context,
                position == selectedSquareIndex ? R.color.colorAccent : R.color.transparent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than taken from the bound position.
                // notifyDataSetChanged rebinds every square, so the previous highlight goes back
                // to transparent before the listener runs.
                selectedSquareIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
                listener.onBackgroundSelected(squareViews.get(selectedSquareIndex));
            }
        });
    }

    @Override
    public int getItemCount() {
        return squareViews.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView square;

        ViewHolder(View itemView) {
            super(itemView);
            square = itemView.findViewById(R.id.ivBackgroundSquare);
        }
    }
}
