package com.tormero.collage.photoeditor.activity.editor.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.tormero.collage.photoeditor.activity.editor.StrokeImageView;

/**
 * The photo drawn over the mosaic tool's effect layer. A finger stroke with a BLUR or MOSAIC item
 * cuts the photo away so the effect below shows through; a TEXTURE item paints its texture instead.
 * getResultBitmap replays the strokes at the photo's own size.
 */
public class MosaicView extends StrokeImageView {

    private Bitmap texture;

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMosaicItem(MosaicAdapter.MosaicItem item) {
        texture = item.mode == MosaicAdapter.Mode.TEXTURE
                ? BitmapFactory.decodeResource(getResources(), item.textureResId) : null;
    }

    /**
     * The photo as the screen shows it, at source's size: effect under the strokes, source
     * elsewhere, texture strokes painted over both.
     */
    public Bitmap getResultBitmap(Bitmap source, Bitmap effect) {
        return compose(effect, source, source.getWidth(), source.getHeight());
    }

    @Override
    protected Paint newStrokePaint(float width) {
        Paint paint = super.newStrokePaint(width);
        if (texture != null) {
            paint.setXfermode(null);
            paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        return paint;
    }
}
