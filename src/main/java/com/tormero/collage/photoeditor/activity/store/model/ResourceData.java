package com.tormero.collage.photoeditor.activity.store.model;

/**
 * One store resource (a tab): Pattern, Sticker, Template or Spiral.
 */
public class ResourceData {
    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
