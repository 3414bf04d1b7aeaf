// Stand-in for ML Kit's com.google.mlkit.vision.face.Face (not served; on-device model): one found
// face with its classification probabilities.
package com.google.mlkit.vision.face;

/**
 * Unlike ML Kit's Face, it has no bounding box, landmarks or tracking id.
 */
public class Face {
    private final Float smilingProbability;
    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;

    public Face(Float smilingProbability, Float leftEyeOpenProbability, Float rightEyeOpenProbability) {
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
    }

    public Float getSmilingProbability() {
        return smilingProbability;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }
}
