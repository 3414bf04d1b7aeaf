/*
 * Animates ViewPager pages according to one of four transform types chosen at construction. For
 * each page, position is its offset from the centered slot (0 centered, -1 one page left, 1 one
 * page right), and transformPage derives alpha, scale and horizontal translation from it, applying
 * all three together at the end. FLOW instead only rotates the page around its Y axis and returns
 * early.
 */
package com.tormero.collage.photoeditor.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {

    private final TransformType transformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        this.transformType = transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        float alpha = 0f;
        float scale = 1f;
        float translationX = 0f;
        switch (transformType) {
            case FLOW: {
                // Tilts pages by 30 degrees per page of offset, e.g. position 0.5 gives -15
                // degrees, leaving alpha, scale and translation untouched.
                page.setRotationY(position * -30f);
                return;
            }

            case DEPTH: {
                // Only pages moving off to the right (0 < position < 1) are animated: position 0.5
                // gives scale 0.875, alpha 0.5 and a translation of minus half the width, which
                // cancels the pager's own slide so the page shrinks and fades in place.
                if (position <= 0f || position >= 1f) {
                    scale = 1f;
                    alpha = 1f;
                    translationX = 0f;
                } else {
                    scale = 0.75f + (1 - Math.abs(position)) * 0.25f;
                    translationX = page.getWidth() * -position;

                    alpha = 1.0f - position;
                }
                break;
            }

            case ZOOM: {
                if (position < -1f || position > 1f) {
                    scale = 1f;
                    alpha = 1f;
                    translationX = 0f;
                } else {
                    // Scale shrinks linearly with offset but floors at 0.85, e.g. position 0.1
                    // gives 0.9, and any offset of 0.15 or more gives 0.85.
                    scale = Math.max(0.85f, 1 - Math.abs(position));
                    float scaleYOffset = page.getHeight() * (1f - scale) / 2f;
                    float scaleXOffset = page.getWidth() * (1f - scale) / 2f;
                    // Pulls the shrunken page toward the center by half its lost width minus a
                    // quarter of its lost height; e.g. a 1000x1000 page at scale 0.9 shifts 50 -
                    // 25 = 25 px right when left of center, or 25 px left when right of it.
                    if (position < 0) {
                        translationX = scaleXOffset - (scaleYOffset / 2f);
                    } else {
                        translationX = (-scaleXOffset) + (scaleYOffset / 2f);
                    }
                    // Maps scale 0.85..1 onto alpha 0.5..1, so a page at the 0.85 floor is half
                    // transparent and the centered page is opaque.
                    float alphaPercent = (scale - 0.85f) / (1 - 0.85f);
                    alpha = (0.5f) + (0.5f * alphaPercent);
                }
                break;
            }

            case SLIDE_OVER: {
                // Only the page leaving to the left (-1 < position < 0) is transformed; the page
                // arriving from the right and all others keep scale and alpha 1.
                if (position < 0 && position > -1) {
                    // Scale is 0.85 + (1 - |position|) * 0.15, e.g. position -0.5 gives 0.925, and
                    // alpha is 1 - |position| floored at 0.35, here 0.5.
                    scale = 0.85f + ((Math.abs(Math.abs(position) - 1)) * (1 - 0.85f));
                    alpha = Math.max(0.35f, 1 - Math.abs(position));
                    // Translation equals the page width times |position|, which cancels the
                    // pager's leftward movement so the page appears to stay put while the next one
                    // slides over it.
                    float translateXWhenScaling = -page.getWidth() * position;
                    if (translateXWhenScaling > -page.getWidth()) {
                        translationX = translateXWhenScaling;
                    } else {
                        translationX = 0f;
                    }
                } else {
                    scale = 1f;
                    alpha = 1f;
                    translationX = 0f;
                }
                break;
            }
        }
        // Reached by every type except FLOW; setting the same scale on both axes keeps the page's
        // aspect ratio.
        page.setAlpha(alpha);
        page.setTranslationX(translationX);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }


    public enum TransformType {
        FLOW, DEPTH, ZOOM, SLIDE_OVER
    }

}
