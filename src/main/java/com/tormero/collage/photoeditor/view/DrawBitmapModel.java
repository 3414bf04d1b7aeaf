package com.tormero.collage.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * A magic brush: its thumbnail and the frame images BrushDrawingView stamps one after another
 * along a stroke. Frames are loaded on first use.
 */
public class DrawBitmapModel {
    /** Size a frame without its own size (a shape drawable) is drawn at. */
    private static final int FRAME_SIZE = 64;
    private final int thumbResId;
    private final List<Integer> frameResIds;
    private final boolean rotate;
    private final Context context;
    private Bitmap[] frames;

    /**
     * @param rotate each stamp is drawn turned by a random angle
     */
    public DrawBitmapModel(int thumbResId, List<Integer> frameResIds, boolean rotate, Context context) {
        this.thumbResId = thumbResId;
        this.frameResIds = frameResIds;
        this.rotate = rotate;
        this.context = context.getApplicationContext();
    }

    public int getThumbResId() {
        return thumbResId;
    }

    boolean isRotate() {
        return rotate;
    }

    int getFrameCount() {
        return frameResIds.size();
    }

    Bitmap getFrame(int index) {
        if (frames == null) {
            frames = new Bitmap[frameResIds.size()];
        }
        if (frames[index] == null) {
            Drawable drawable = ContextCompat.getDrawable(context, frameResIds.get(index));
            if (drawable instanceof BitmapDrawable) {
                frames[index] = ((BitmapDrawable) drawable).getBitmap();
            } else {
                int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : FRAME_SIZE;
                int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : FRAME_SIZE;
                frames[index] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(frames[index]));
            }
        }
        return frames[index];
    }
}
