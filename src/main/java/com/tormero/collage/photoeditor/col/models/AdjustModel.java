package com.tormero.collage.photoeditor.col.models;

/**
 * One adjustment (brightness, contrast, saturation, sharpen): its label, key and icon, its range
 * and originValue, the value the filter is built with.
 */
public class AdjustModel {
    private final String label;
    private final String key;
    private final int icon;
    private final float minValue;
    public float originValue;
    private final float maxValue;

    public AdjustModel(String label, String key, int icon, float minValue, float originValue, float maxValue) {
        this.label = label;
        this.key = key;
        this.icon = icon;
        this.minValue = minValue;
        this.originValue = originValue;
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getOriginValue() {
        return originValue;
    }

    public void setOriginValue(float originValue) {
        this.originValue = originValue;
    }
}
