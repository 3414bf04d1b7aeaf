package com.tormero.collage.photoeditor.activity.store.model;

import java.util.List;

/**
 * Store server reply with the sub-categories of one category: status "1" means success, response holds the items.
 */
public class SubCategory {
    String status;
    List<SubCategoryData> response;

    public String getStatus() {
        return status;
    }

    public List<SubCategoryData> getResponse() {
        return response;
    }
}
