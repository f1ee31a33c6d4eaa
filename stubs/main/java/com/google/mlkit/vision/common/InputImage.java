// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (ML Kit's recognition needs
// Android-only native libraries): holds a bitmap and its rotation; a YUV_420_888 media image is
// turned into an ARGB bitmap at once (full-range BT.601).
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;
import stubs.vision.FramePixels;

public class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Here any rotation passes; ML Kit allows only 0, 90, 180, 270.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        int w = image.getWidth(), h = image.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(FramePixels.fromImage(image), 0, w, 0, 0, w, h);
        return new InputImage(bitmap, rotationDegrees);
    }

    /** The bitmap as given (not yet rotated upright). */
    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
