package com.tormero.collage.photoeditor.activity.store.model;

import java.util.List;

/**
 * Store server reply with the resource (tab) list: status "1" means success, response holds the items.
 */
public class Resource {
    String status;
    List<ResourceData> response;

    public String getStatus() {
        return status;
    }

    public List<ResourceData> getResponse() {
        return response;
    }
}
