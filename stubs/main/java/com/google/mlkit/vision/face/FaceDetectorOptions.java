// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetectorOptions. Only the
// classification mode changes the stand-in's answers (probabilities are null without
// CLASSIFICATION_MODE_ALL, as in ML Kit).
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    final int classificationMode;

    private FaceDetectorOptions(int classificationMode) {
        this.classificationMode = classificationMode;
    }

    public static class Builder {
        private int classificationMode = CLASSIFICATION_MODE_NONE;

        /**
         * The argument is ignored here, unlike ML Kit, where it chooses speed or accuracy.
         */
        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        /**
         * Ignored here; in ML Kit LANDMARK_MODE_ALL makes detected faces carry landmarks.
         */
        public Builder setLandmarkMode(int landmarkMode) {
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(classificationMode);
        }
    }
}
