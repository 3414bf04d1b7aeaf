/*
 * Describes one filter group read from JSON through Gson: group name, colour, count, data URL and
 * filter names come from the annotated keys, while index, the sub-category list and the asset path
 * are filled in by code. getPath builds and caches the asset folder from the group name, and
 * leftMarginData and rightMarginData return the first and last sub-category.
 */
package com.tormero.collage.photoeditor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Filter {
    /**
     * Cache for getPath; null until getPath first runs.
     */
    private String assetsPath;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("count")
    @Expose
    private Integer count;
    @SerializedName("data_url")
    @Expose
    private String dataUrl;
    @SerializedName("filter_name")
    @Expose
    private List<String> filterName = null;
    @SerializedName("group_name")
    @Expose
    private String groupName;
    private int index;
    /**
     * Starts empty rather than null, but setSubList may still replace it with null.
     */
    private List<SubCategory> subList = new ArrayList<>();

    public String getColor() {
        return this.color;
    }

    public Integer getCount() {
        return this.count;
    }

    public String getDataUrl() {
        return this.dataUrl;
    }

    public List<String> getFilterName() {
        return this.filterName;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public int getIndex() {
        return this.index;
    }

    public List<SubCategory> getSubList() {
        return this.subList;
    }

    public String getPath() {
        if (this.assetsPath == null) {
            // With group name art and a slash separator this gives filter/art/; a null group gives
            // filter/null/, and once cached the path ignores later setGroupName calls.
            this.assetsPath = "filter/" + getGroupName() + File.separator;
        }
        return this.assetsPath;
    }

    public SubCategory leftMarginData() {
        // With a single sub-category, this method and rightMarginData return the same item.
        if (this.subList == null || this.subList.size() <= 0) {
            return null;
        }
        return this.subList.get(0);
    }

    public SubCategory rightMarginData() {
        if (this.subList == null || this.subList.size() <= 0) {
            return null;
        }
        return this.subList.get(this.subList.size() - 1);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public void setFilterName(List<String> list) {
        this.filterName = list;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSubList(List<SubCategory> list) {
        this.subList = list;
    }
}
