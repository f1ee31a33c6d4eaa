// Stand-in for ML Kit's com.google.mlkit.vision.common.internal.ImageConvertUtils: turns an
// InputImage's bitmap upright by its rotation (clockwise degrees), through getPixels/setPixels.
package com.google.mlkit.vision.common.internal;

import android.graphics.Bitmap;
import com.google.mlkit.vision.common.InputImage;
import stubs.vision.FramePixels;

public class ImageConvertUtils {
    private static final ImageConvertUtils INSTANCE = new ImageConvertUtils();

    public static ImageConvertUtils getInstance() {
        return INSTANCE;
    }

    /** A new upright ARGB_8888 bitmap of the image. */
    public Bitmap convertToUpRightBitmap(InputImage image) {
        Bitmap src = image.getBitmapInternal();
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int code = FramePixels.codeForDegrees(image.getRotationDegrees());
        int ow = FramePixels.swapsSides(code) ? h : w, oh = FramePixels.swapsSides(code) ? w : h;
        Bitmap out = Bitmap.createBitmap(ow, oh, Bitmap.Config.ARGB_8888);
        out.setPixels(FramePixels.orient(px, w, h, code), 0, ow, 0, 0, ow, oh);
        return out;
    }
}
