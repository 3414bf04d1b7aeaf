/*
 * Supplies the ratio tool's list of canvas backgrounds and passes each tap to a listener. Each
 * entry is drawn as a colour swatch or a drawable thumbnail.
 */
package com.tormero.collage.photoeditor.activity.editor.insta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.tormero.collage.photoeditor.R;
import com.tormero.collage.photoeditor.activity.editor.ThumbAdapter;

/**
 * Canvas backgrounds of the ratio ("insta") tool: the blurred photo first, then plain colours,
 * then drawable backgrounds.
 */
public class InstaAdapter extends ThumbAdapter<InstaAdapter.SquareView> {

    /**
     * Receives each tapped entry with its position.
     */
    private BackgroundInstaListener listener;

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

    /**
     * Insertion order fixes the indexes: 0 is Blur, 1-5 are colours and 6-7 are drawables. Because
     * the base selectedIndex starts at 0, Blur is bordered first.
     */
    public InstaAdapter(Context context, BackgroundInstaListener listener) {
        this.listener = listener;
        items.add(new SquareView(R.drawable.thumb_blur, "Blur", false));
        items.add(new SquareView(Color.WHITE, "White", true));
        items.add(new SquareView(Color.BLACK, "Black", true));
        items.add(new SquareView(Color.parseColor("#9E9E9E"), "Grey", true));
        items.add(new SquareView(Color.parseColor("#E91E63"), "Pink", true));
        items.add(new SquareView(Color.parseColor("#2196F3"), "Blue", true));
        items.add(new SquareView(R.drawable.insta_bg_1, "Background 1", false));
        items.add(new SquareView(R.drawable.insta_bg_2, "Background 2", false));
    }

    /**
     * Follows both taps and setSelectedIndex, since both move selectedIndex.
     */
    public SquareView getSelectedSquareView() {
        return items.get(selectedIndex);
    }

    @Override
    protected void bindThumb(ImageView thumb, SquareView squareView) {
        if (squareView.isColor) {
            // A ColorDrawable fills the thumbnail with the ARGB value.
            thumb.setImageDrawable(new ColorDrawable(squareView.value));
        } else {
            // For non-colour entries, value is used as a drawable resource ID, including the Blur
            // entry's thumbnail.
            thumb.setImageResource(squareView.value);
        }
    }

    @Override
    protected void onItemSelected(SquareView squareView, int index) {
        // Hands the tapped entry and its position to the listener given to the constructor.
        listener.onBackgroundSelected(squareView, index);
    }
}
