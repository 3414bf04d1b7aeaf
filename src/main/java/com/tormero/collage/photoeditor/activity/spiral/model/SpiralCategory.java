/*
 * Holds one category's name, index and list of effects, along with a count and a data URL that are
 * only stored and returned. leftMarginData and rightMarginData give the first and last effect, or
 * null when the list is empty or null. getPath builds the save folder from the context's files
 * directory on the first call and caches it.
 */
package com.tormero.collage.photoeditor.activity.spiral.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SpiralCategory {

    List<SpiralSubCategoryData> subList = new ArrayList<>();
    String cateName;

    Integer count;
    String dataUrl;
    /**
     * The value that SpiralSubEffectAdapter stores in selectedCategoryIndex and passes to
     * onCategoryChanged.
     */
    int index;
    String savePath;

    public SpiralCategory(String cateName, int index) {
        this.cateName = cateName;
        this.index = index;
    }

    public String getCateName() {
        return this.cateName;
    }

    public Integer getCount() {
        return this.count;
    }

    public String getDataUrl() {
        return this.dataUrl;
    }

    public int getIndex() {
        return this.index;
    }

    public String getPath(Context context) {
        // Once cached, the path is returned as is, so the context given on later calls is not
        // used.
        if (this.savePath == null) {
            this.savePath = context.getFilesDir() + "/Spiral";
        }
        return this.savePath;
    }

    public SpiralSubCategoryData leftMarginData() {
        List<SpiralSubCategoryData> list = this.subList;
        // A null or empty list gives null rather than throwing.
        if (list == null || list.size() <= 0) {
            return null;
        }
        return this.subList.get(0);
    }

    public SpiralSubCategoryData rightMarginData() {
        List<SpiralSubCategoryData> list = this.subList;
        if (list == null || list.size() <= 0) {
            return null;
        }
        return this.subList.get(this.subList.size() - 1);
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The reference is replaced, not copied; an adapter built before this call keeps the old
     * effects.
     */
    public void setSubList(List<SpiralSubCategoryData> subList) {
        this.subList = subList;
    }

    public List<SpiralSubCategoryData> getSubList() {
        return this.subList;
    }
}
