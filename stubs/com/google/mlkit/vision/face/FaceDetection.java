// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetection (not served; the face model runs
// on the device only). The detector finds no face, unless a test puts faces in facesForTest; an
// image without a bitmap fails, so the caller's failure path runs.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetection {
    /** Faces every detector reports; only tests set it. */
    public static final List<Face> facesForTest = new ArrayList<>();

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector() {
            @Override
            public Task<List<Face>> process(InputImage image) {
                if (image == null || image.getBitmapInternal() == null || image.getBitmapInternal().isRecycled()) {
                    return new Task<>(null, new IllegalArgumentException("No image to detect faces in"));
                }
                return new Task<List<Face>>(new ArrayList<>(facesForTest), null);
            }
        };
    }
}
