/*
 * Holds one drawer entry, a title, a subtitle and an int icon, set by the constructor and
 * changeable through setters with no checks.
 */
package com.tormero.collage.photoeditor.model;

public class Drawer {
    /**
     * The int is stored as given; nothing here checks that it names a resource.
     */
    int Icon;
    String Subtitle;
    String Title;

    public Drawer(String title, String subtitle, int icon) {
        this.Title = title;
        this.Subtitle = subtitle;
        this.Icon = icon;
    }

    public int getIcon() {
        return this.Icon;
    }

    public String getSubtitle() {
        return this.Subtitle;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setIcon(int icon) {
        this.Icon = icon;
    }

    public void setSubtitle(String subtitle) {
        this.Subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.Title = title;
    }
}
