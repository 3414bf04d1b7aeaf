package com.tormero.collage.photoeditor.activity.store.model;

/**
 * One store sub-category. title is the display name (and the local folder of a zip pack),
 * categoryName the parent category's name, folderName the folder on the server. stickers is the
 * zip name, or for ziporimage "Images" the list text of the item's files, such as
 * ["a_back.png","a_front.png"].
 */
public class SubCategoryData {
    String title;
    String categoryName;
    String folderName;
    String primaryImage;
    String seconryImage;
    String stickers;
    String ziporimage;

    public String getTitle() {
        return title;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public String getSeconryImage() {
        return seconryImage;
    }

    public String getStickers() {
        return stickers;
    }

    public String getZiporimage() {
        return ziporimage;
    }
}
