// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetectorOptions (not served; on-device model).
// The stand-in detector has no model to tune, so the modes change nothing.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    public static class Builder {
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
