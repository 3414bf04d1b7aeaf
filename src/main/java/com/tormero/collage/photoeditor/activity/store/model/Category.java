package com.tormero.collage.photoeditor.activity.store.model;

import java.util.List;

/**
 * Store server reply with the categories of one resource: status "1" means success, response holds the items.
 */
public class Category {
    String status;
    List<CategoryData> response;

    public String getStatus() {
        return status;
    }

    public List<CategoryData> getResponse() {
        return response;
    }
}
