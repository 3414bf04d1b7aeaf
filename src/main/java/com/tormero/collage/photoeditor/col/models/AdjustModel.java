package com.tormero.collage.photoeditor.col.models;

/**
 * One adjustment (brightness, contrast, saturation, sharpen): its range and originValue, the value
 * the filter is built with. The label, key and icon the screen passes are not shown anywhere.
 */
public class AdjustModel {
    private final float minValue;
    public float originValue;
    private final float maxValue;

    public AdjustModel(String label, String key, int icon, float minValue, float originValue, float maxValue) {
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
