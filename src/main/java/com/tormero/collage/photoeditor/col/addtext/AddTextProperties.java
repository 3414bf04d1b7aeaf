/*
 * Holds the drawing settings of one text as a plain mutable bean, with a getter and setter for
 * each field. getDefaultProperties gives the starting values, and fields it leaves out keep the
 * Java defaults of 0, false or null. TextEditDialogFragment.done fills in text, textWidth and
 * textHeight from the measured preview, and the other fields are changed in place.
 */
package com.tormero.collage.photoeditor.col.addtext;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

/**
 * Everything a TextSticker draws: the text and its font, colour, opacity, outline, shadow,
 * background, padding, alignment and spacing. The screens' text panels change one field at a
 * time and hand the same object back to TextSticker.setAddTextProperties.
 */
public class AddTextProperties {
    private String text;
    /** In sp, as TextView.setTextSize takes it. */
    private int textSize;
    private int textColor;
    /**
     * Paired with textColor; getDefaultProperties sets it to -1, which is no list position.
     */
    private int textColorIndex;
    /** 0..255 (255 - the opacity slider). */
    private int textAlpha;
    /**
     * getDefaultProperties puts Typeface.DEFAULT here and -1 in fontIndex.
     */
    private Typeface typeface;
    private int fontIndex;
    /** View.TEXT_ALIGNMENT_TEXT_START (2), TEXT_END (3) or CENTER (4). */
    private int textAlign;
    /** In em (slider / 100). */
    private float letterSpacing;
    /** The line-gap slider's value; lineSpacingExtra is what is drawn. */
    private int lineSpacing;
    private float lineSpacingExtra;
    private float lineSpacingMultiplier;
    /** Size of the measured preview TextView, in px; the sticker is drawn at least this big. */
    private int textWidth;
    /**
     * Height of the measured preview in px, set together with textWidth when editing finishes.
     */
    private int textHeight;
    /** Background padding in dp. */
    private int paddingWidth;
    /**
     * Vertical background padding, in dp like paddingWidth.
     */
    private int paddingHeight;
    private int backgroundColor;
    private int backgroundColorIndex;
    /** 0..255 (255 - the opacity slider). */
    private int backgroundAlpha;
    /** Corner radius of the background, in dp. */
    private int backgroundBorderRadius;
    private boolean showBackground;
    /** The preview spans the full width; textWidth then holds that width. */
    private boolean fullScreen;
    private int textBorderColor;
    private int textBorderColorIndex;
    /** Outline stroke width in px. */
    private int textBorderWidth;
    private boolean showBorder;
    private int textShadowColor;
    private int textShadowColorIndex;
    /** Shadow offset in px (angle slider - 15). */
    private int textShadowDx;
    private int textShadowDy;
    /** Shadow blur radius, at least 1. */
    private int textShadowBlur;
    private boolean showShadow;

    /** White centred text of 30 sp, fully opaque, with no outline, shadow or background. */
    public static AddTextProperties getDefaultProperties() {
        // Builds a fresh object on each call, so changing it does not touch another text's
        // settings.
        AddTextProperties properties = new AddTextProperties();
        properties.text = "";
        properties.textSize = 30;
        properties.textColor = Color.WHITE;
        // Every *Index field starts at -1, which is no list position.
        properties.textColorIndex = -1;
        // 255 is full opacity, which under the 255 - slider rule matches an opacity slider at 0.
        properties.textAlpha = 255;
        properties.typeface = Typeface.DEFAULT;
        properties.fontIndex = -1;
        // TEXT_ALIGNMENT_CENTER is 4, one of the three values textAlign takes.
        properties.textAlign = View.TEXT_ALIGNMENT_CENTER;
        // Set explicitly because the Java default 0 would scale each line's height to nothing,
        // while 1 keeps the font's own line height.
        properties.lineSpacingMultiplier = 1;
        properties.backgroundColorIndex = -1;
        properties.backgroundAlpha = 255;
        properties.textBorderColorIndex = -1;
        properties.textShadowColorIndex = -1;
        // Blur starts at 1 to keep the at-least-1 rule, while both shadow offsets stay at 0.
        properties.textShadowBlur = 1;
        // Everything not set above keeps 0, 0f or false: no letter spacing or extra line gap, no
        // padding, a size of 0 until measured, and every show flag off.
        return properties;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColorIndex() {
        return textColorIndex;
    }

    public void setTextColorIndex(int textColorIndex) {
        this.textColorIndex = textColorIndex;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    /**
     * Takes 0..255; an opacity slider at 55 is stored as 200.
     */
    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    /**
     * Takes em, so a slider at 10 is stored as 0.1.
     */
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    public void setLineSpacingExtra(float lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
    }

    public int getTextWidth() {
        return textWidth;
    }

    /**
     * Called by TextEditDialogFragment.done with the preview's measured width, after the text has
     * been set.
     */
    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public int getTextHeight() {
        return textHeight;
    }

    /**
     * The preview is measured with an unbounded height, so this covers every wrapped line.
     */
    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public int getPaddingWidth() {
        return paddingWidth;
    }

    public void setPaddingWidth(int paddingWidth) {
        this.paddingWidth = paddingWidth;
    }

    public int getPaddingHeight() {
        return paddingHeight;
    }

    public void setPaddingHeight(int paddingHeight) {
        this.paddingHeight = paddingHeight;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColorIndex() {
        return backgroundColorIndex;
    }

    public void setBackgroundColorIndex(int backgroundColorIndex) {
        this.backgroundColorIndex = backgroundColorIndex;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    /**
     * Uses the same 255 - slider rule as text opacity, so a slider at 255 stores 0.
     */
    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public int getBackgroundBorderRadius() {
        return backgroundBorderRadius;
    }

    public void setBackgroundBorderRadius(int backgroundBorderRadius) {
        this.backgroundBorderRadius = backgroundBorderRadius;
    }

    public boolean isShowBackground() {
        return showBackground;
    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * When true, textWidth holds the full width: TextEditDialogFragment measures a MATCH_PARENT
     * preview at exactly its parent's width.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getTextBorderColor() {
        return textBorderColor;
    }

    public void setTextBorderColor(int textBorderColor) {
        this.textBorderColor = textBorderColor;
    }

    public int getTextBorderColorIndex() {
        return textBorderColorIndex;
    }

    public void setTextBorderColorIndex(int textBorderColorIndex) {
        this.textBorderColorIndex = textBorderColorIndex;
    }

    public int getTextBorderWidth() {
        return textBorderWidth;
    }

    public void setTextBorderWidth(int textBorderWidth) {
        this.textBorderWidth = textBorderWidth;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    public void setTextShadowColor(int textShadowColor) {
        this.textShadowColor = textShadowColor;
    }

    public int getTextShadowColorIndex() {
        return textShadowColorIndex;
    }

    public void setTextShadowColorIndex(int textShadowColorIndex) {
        this.textShadowColorIndex = textShadowColorIndex;
    }

    public int getTextShadowDx() {
        return textShadowDx;
    }

    /**
     * An angle slider at 20 is stored as 5, and one at 0 as -15.
     */
    public void setTextShadowDx(int textShadowDx) {
        this.textShadowDx = textShadowDx;
    }

    public int getTextShadowDy() {
        return textShadowDy;
    }

    public void setTextShadowDy(int textShadowDy) {
        this.textShadowDy = textShadowDy;
    }

    public int getTextShadowBlur() {
        return textShadowBlur;
    }

    /**
     * No check is made here, so callers must keep the value at 1 or more.
     */
    public void setTextShadowBlur(int textShadowBlur) {
        this.textShadowBlur = textShadowBlur;
    }

    public boolean isShowShadow() {
        return showShadow;
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }
}
