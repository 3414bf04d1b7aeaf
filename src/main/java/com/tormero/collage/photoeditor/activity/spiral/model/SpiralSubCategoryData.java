/*
 * Describes one effect: its thumbnail path, the paths of its back and front effect files, an
 * effect index, and the category it belongs to. SpiralSubEffectAdapter shows the thumbnail, checks
 * that both effect files exist when one is tapped, and uses the category to turn an adapter
 * position into a category index. equals is not overridden, so list lookups match by identity.
 */
package com.tormero.collage.photoeditor.activity.spiral.model;

public class SpiralSubCategoryData {
    String backEffectPath; 
    int effectIndex; 
    String frontEffectPath; 
    /**
     * Back reference that lets the adapters and the scroll listener find the category of any
     * effect from its position.
     */
    SpiralCategory spiralCategory;
    String thumbPath; 

    public SpiralSubCategoryData(String thumbPath, String backPath, String frontPath, int effectIndex, SpiralCategory spiralCategory) {
        this.thumbPath = thumbPath;
        this.backEffectPath = backPath;
        this.frontEffectPath = frontPath;
        this.effectIndex = effectIndex;
        this.spiralCategory = spiralCategory;
    }

    public String getBackEffectPath() {
        return this.backEffectPath;
    }

    public SpiralCategory getCategory() {
        return this.spiralCategory;
    }

    public int getEffectIndex() {
        return this.effectIndex;
    }

    public String getFrontEffectPath() {
        return this.frontEffectPath;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public void setBackEffectPath(String backEffectPath) {
        this.backEffectPath = backEffectPath;
    }

    public void setCategory(SpiralCategory spiralCategory) {
        this.spiralCategory = spiralCategory;
    }

    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    public void setFrontEffectPath(String frontEffectPath) {
        this.frontEffectPath = frontEffectPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public String toString() {
        // SpiralCategory has no toString of its own, so the category appears as its class name and
        // hash code, and its effects are not printed.
        return "SubCategoryData{thumbPath='" + this.thumbPath + "', backEffectPath='" + this.backEffectPath + "', frontEffectPath='" + this.frontEffectPath + "', category=" + this.spiralCategory + '}';
    }
}
