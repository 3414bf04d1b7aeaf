/*
 * Holds one feedback issue text and whether it is selected; selection starts false and changes
 * only through setSelected.
 */
package com.tormero.collage.photoeditor.model;

public class Feedback {

    String issue;

    boolean isSelected = false;

    public Feedback(String issue) {
        this.issue = issue;
    }

    public String getIssue() {
        return this.issue;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
