/*
 * Holds a background category's thumbnail path, title and sub-pattern list through plain accessors
 * that do no checks.
 */
package com.tormero.collage.photoeditor.model;

import java.util.List;

public class Background {
    String thumbPath;
    String title;
    List<SubPattern> subPatternPath;

    public List<SubPattern> getSubPatternPath() {
        return subPatternPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through here.
     */
    public void setSubPatternPath(List<SubPattern> subBgList) {
        this.subPatternPath = subBgList;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
