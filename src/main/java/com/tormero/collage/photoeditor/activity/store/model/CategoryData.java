package com.tormero.collage.photoeditor.activity.store.model;

/**
 * One store category. name is the display name and the local folder; folderName is the folder on
 * the server, image the zip of the whole category, primaryImage the thumbnail, seconryImage the
 * banner, and hassubcategory "No" when the category is downloaded as one pack.
 */
public class CategoryData {
    int id;
    String name;
    String folderName;
    String image;
    String primaryImage;
    String seconryImage;
    String hassubcategory;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getImage() {
        return image;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public String getSeconryImage() {
        return seconryImage;
    }

    public String getHassubcategory() {
        return hassubcategory;
    }
}
