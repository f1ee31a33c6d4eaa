// Stand-in for the maker's native face engine's detector (rentabex.mv.engine.FaceDetectors),
// which can't be had here. detect() decodes the NV21 frame (width x height, full-range BT.601),
// turns it by the orientation (EXIF-style code 1..8, e.g. 7 = transverse: a landscape front-camera
// frame shown as mirrored portrait, width and height swapped; 90/180/270 are taken as clockwise
// degrees; anything else as is) and finds at most one face by the skin rule written at the top of
// stubs.vision.FaceRule; the box is in the turned frame's coordinates (right/bottom exclusive).
package rentabex.mv.engine;

import android.content.res.AssetManager;
import java.util.Collections;
import java.util.List;
import stubs.vision.FaceRule;
import stubs.vision.FramePixels;

public class FaceDetectors {
    private boolean loaded;

    /** 0 when the engine is ready (it needs only an AssetManager), -1 otherwise. */
    public int loadModel(AssetManager assetManager) {
        loaded = assetManager != null;
        return loaded ? 0 : -1;
    }

    public List<FaceBoxes> detect(byte[] yuv, int width, int height, int orientation) {
        int[] px = oriented(yuv, width, height, orientation);
        if (!loaded || px == null) return Collections.emptyList();
        boolean swap = FramePixels.swapsSides(code(orientation));
        int[] box = FaceRule.faceBox(px, swap ? height : width, swap ? width : height);
        if (box == null) return Collections.emptyList();
        return Collections.singletonList(new FaceBoxes(box[0], box[1], box[2], box[3]));
    }

    public void destroy() {
        loaded = false;
    }

    static int code(int orientation) {
        return orientation >= 90 ? FramePixels.codeForDegrees(orientation) : orientation;
    }

    /** The frame's ARGB pixels turned by the orientation; null when yuv is too short. */
    static int[] oriented(byte[] yuv, int width, int height, int orientation) {
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) return null;
        return FramePixels.orient(FramePixels.fromNv21(yuv, width, height), width, height, code(orientation));
    }
}
