package com.tormero.collage.photoeditor.model;

/**
 * One picture-in-picture template: a thumbnail path, the frame and shape (mask) file paths, the
 * frame type (0 square, 1 portrait 2:3) and the owning template category.
 */
public class SubTemplate {
    String thumbPath;
    String framePath;
    String shapePath;
    int type;
    Template template;

    public SubTemplate(String thumbPath, String framePath, String shapePath, int type, Template template) {
        this.thumbPath = thumbPath;
        this.framePath = framePath;
        this.shapePath = shapePath;
        this.type = type;
        this.template = template;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getFramePath() {
        return framePath;
    }

    public String getShapePath() {
        return shapePath;
    }

    public int getType() {
        return type;
    }

    public Template getTemplate() {
        return template;
    }
}
