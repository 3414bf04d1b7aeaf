/*
 * Renders user-styled text as a sticker. setAddTextProperties builds a fill paint and an optional
 * stroke paint for the outline, lays the text out with each, then works out the padded size and
 * the background paint. drawContent replays those cached values on each draw. Both layouts share
 * the text, width and alignment, so the outline sits exactly under the fill. Nothing is drawn
 * until setAddTextProperties has run at least once.
 */
package com.tormero.collage.photoeditor.col.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import com.tormero.collage.photoeditor.col.addtext.AddTextProperties;

/**
 * A text sticker drawn from its AddTextProperties. Each setAddTextProperties lays the text out
 * again, keeps the sticker centred where it was and redraws the StickerView holding it.
 */
public class TextSticker extends Sticker {
    private final Context context;
    private AddTextProperties addTextProperties;
    /**
     * Null until the first setAddTextProperties; drawContent checks this before drawing.
     */
    private StaticLayout textLayout;
    /**
     * Null whenever no outline is wanted; rebuilt or cleared on every property change.
     */
    private StaticLayout borderLayout;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    /**
     * Used for both the left and right padding, and kept because drawContent shifts the text by
     * it.
     */
    private float paddingLeft;
    private float backgroundRadius;

    public TextSticker(Context context) {
        this.context = context;
    }

    public AddTextProperties getAddTextProperties() {
        return addTextProperties;
    }

    public void setAddTextProperties(AddTextProperties addTextProperties) {
        this.addTextProperties = addTextProperties;
        // The previous size must be read before it is recomputed, since the matrix shift below
        // needs the difference.
        int oldWidth = width;
        int oldHeight = height;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(addTextProperties.getTypeface());
        // Converted from sp, so the text follows the system font scale as well as the screen
        // density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                addTextProperties.getTextSize(), context.getResources().getDisplayMetrics()));
        textPaint.setLetterSpacing(addTextProperties.getLetterSpacing());
        int textColor = addTextProperties.getTextColor();
        // The text alpha setting replaces the colour's own alpha; only the red, green and blue
        // parts are kept.
        textPaint.setColor(Color.argb(addTextProperties.getTextAlpha(), Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        if (addTextProperties.isShowShadow()) {
            // The blur is clamped to at least 1 because setShadowLayer removes the shadow when the
            // radius is 0.
            textPaint.setShadowLayer(Math.max(1, addTextProperties.getTextShadowBlur()),
                    addTextProperties.getTextShadowDx(), addTextProperties.getTextShadowDy(), addTextProperties.getTextShadowColor());
        }

        // Null text becomes empty, so measuring and the layout range of 0 to length still work.
        String text = addTextProperties.getText() == null ? "" : addTextProperties.getText();
        paddingLeft = dpToPx(addTextProperties.getPaddingWidth());
        float paddingTop = dpToPx(addTextProperties.getPaddingHeight());
        // The width of the widest line when the text is not wrapped.
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        // The preview's measured width wins when it is wider (alignment, full width).
        int layoutWidth = Math.max(textWidth, addTextProperties.getTextWidth() - Math.round(2 * paddingLeft));
        // Example: text 120 px wide, preview width 300 and 10 dp padding at density 2 (20 px a
        // side) give max(120, 260) = 260.
        textLayout = makeLayout(text, textPaint, layoutWidth);
        borderLayout = null;
        if (addTextProperties.isShowBorder() && addTextProperties.getTextBorderWidth() > 0) {
            // Starts as a copy of the text paint, so typeface, size and letter spacing match. The
            // shadow is dropped so the outline casts no second shadow.
            TextPaint borderPaint = new TextPaint(textPaint);
            borderPaint.clearShadowLayer();
            borderPaint.setStyle(Paint.Style.STROKE);
            // Round joins keep the stroke from forming spikes at sharp glyph corners.
            borderPaint.setStrokeJoin(Paint.Join.ROUND);
            borderPaint.setStrokeWidth(addTextProperties.getTextBorderWidth());
            int borderColor = addTextProperties.getTextBorderColor();
            borderPaint.setColor(Color.argb(addTextProperties.getTextAlpha(), Color.red(borderColor), Color.green(borderColor), Color.blue(borderColor)));
            borderLayout = makeLayout(text, borderPaint, layoutWidth);
        }

        // Continuing the example: 260 + 2 × 20 = 300 px wide.
        width = Math.round(layoutWidth + 2 * paddingLeft);
        // Never shorter than the preview's measured height; any extra space is split above and
        // below the text when drawing.
        height = Math.max(addTextProperties.getTextHeight(), Math.round(textLayout.getHeight() + 2 * paddingTop));

        // Reset to transparent on every call, so turning the background off hides it while
        // drawRoundRect still runs.
        backgroundPaint.setColor(Color.TRANSPARENT);
        if (addTextProperties.isShowBackground()) {
            int backgroundColor = addTextProperties.getBackgroundColor();
            backgroundPaint.setColor(Color.argb(addTextProperties.getBackgroundAlpha(), Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
        }
        backgroundRadius = dpToPx(addTextProperties.getBackgroundBorderRadius());

        // Grow or shrink about the centre, so the sticker stays where it sits.
        getMatrix().preTranslate((oldWidth - width) / 2f, (oldHeight - height) / 2f);
        // Redraws the holding view so the new style and size appear.
        invalidateView();
    }

    private StaticLayout makeLayout(String text, TextPaint paint, int layoutWidth) {
        // Centre is the default for any alignment other than text start or text end.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        if (addTextProperties.getTextAlign() == View.TEXT_ALIGNMENT_TEXT_START) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (addTextProperties.getTextAlign() == View.TEXT_ALIGNMENT_TEXT_END) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        // The width is clamped to 1 because StaticLayout needs a positive width. Empty text with a
        // narrow preview could give 0.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, layoutWidth))
                .setAlignment(alignment)
                .setLineSpacing(addTextProperties.getLineSpacingExtra(), addTextProperties.getLineSpacingMultiplier())
                .setIncludePad(true)
                .build();
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (textLayout == null) {
            return;
        }
        // With partial alpha, everything is drawn to an offscreen layer that is then blended once,
        // so where outline and fill overlap they fade together rather than showing through each
        // other.
        if (alpha < 255) {
            canvas.saveLayerAlpha(0, 0, width, height, alpha);
        } else {
            canvas.save();
        }
        canvas.drawRoundRect(new RectF(0, 0, width, height), backgroundRadius, backgroundRadius, backgroundPaint);
        // Centres the layout vertically within the height, which may exceed the layout's height
        // plus padding.
        canvas.translate(paddingLeft, (height - textLayout.getHeight()) / 2f);
        // The outline goes first so the fill covers the inner half of its stroke.
        if (borderLayout != null) {
            borderLayout.draw(canvas);
        }
        textLayout.draw(canvas);
        // Matches whichever of save or saveLayerAlpha ran above.
        canvas.restore();
    }
}
