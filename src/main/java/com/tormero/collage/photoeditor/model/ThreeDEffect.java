/*
 * Plain value holder for a 3D effect entry: a title plus five integers named shape, dimen, image,
 * position and width, all set in the constructor and changeable through setters.
 */
package com.tormero.collage.photoeditor.model;

public class ThreeDEffect {
    String Title;
    int Shape;
    int Dimen;
    int Image;
    int Position;
    int Width;

    /**
     * The parameter order (title, position, dimen, shape, image, width) differs from the field
     * order, so callers must follow this signature.
     */
    public ThreeDEffect(String title, int position, int dimen, int shape, int image, int width) {
        Title = title;
        Shape = shape;
        Dimen = dimen;
        Position = position;
        Image = image;
        Width = width;
    }

    public int getDimen() {
        return Dimen;
    }

    public int getImage() {
        return Image;
    }

    public int getPosition() {
        return Position;
    }

    public int getShape() {
        return Shape;
    }

    public String getTitle() {
        return Title;
    }

    public int getWidth() {
        return Width;
    }

    public void setDimen(int dimen) {
        Dimen = dimen;
    }

    public void setImage(int image) {
        Image = image;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public void setShape(int shape) {
        Shape = shape;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setWidth(int width) {
        Width = width;
    }
}
