package com.tormero.collage.photoeditor.model;

/**
 * One filter of a filter group: its names, the asset paths of its lookup image and thumbnail, the
 * group's label colour and the group itself.
 */
public class SubCategory {
    String filterNameFull;
    String filterNameShort;
    String filterFile;
    String filterThumb;
    String categoryColor;
    Filter filter;

    public SubCategory(String filterNameFull, String filterNameShort, String filterFile, String filterThumb, String categoryColor, Filter filter) {
        this.filterNameFull = filterNameFull;
        this.filterNameShort = filterNameShort;
        this.filterFile = filterFile;
        this.filterThumb = filterThumb;
        this.categoryColor = categoryColor;
        this.filter = filter;
    }

    public String getFilterNameFull() {
        return filterNameFull;
    }

    public String getFilterNameShort() {
        return filterNameShort;
    }

    public String getFilterFile() {
        return filterFile;
    }

    public String getFilterThumb() {
        return filterThumb;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public Filter getFilter() {
        return filter;
    }
}
