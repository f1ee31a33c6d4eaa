// Stand-in for the maker's native face engine's liveness model (rentabex.mv.engine.Lives), which
// can't be had here. detectLiveness() scores the face box (as FaceDetectors.detect gave it) on the
// same decoded and oriented frame by the liveness rule written at the top of stubs.vision.FaceRule
// (centring, size and luma spread of the box; 0..1).
package rentabex.mv.engine;

import android.content.res.AssetManager;
import stubs.vision.FaceRule;
import stubs.vision.FramePixels;

public class Lives {
    private boolean loaded;

    /** 0 when the model is ready (it needs only an AssetManager), -1 otherwise. */
    public int loadModel(AssetManager assetManager) {
        loaded = assetManager != null;
        return loaded ? 0 : -1;
    }

    public float detectLiveness(byte[] yuv, int width, int height, int orientation, FaceBoxes faceBox) {
        int[] px = FaceDetectors.oriented(yuv, width, height, orientation);
        if (!loaded || px == null || faceBox == null) return 0f;
        boolean swap = FramePixels.swapsSides(FaceDetectors.code(orientation));
        return FaceRule.liveness(px, swap ? height : width, swap ? width : height,
                new int[] {faceBox.left, faceBox.top, faceBox.right, faceBox.bottom});
    }

    public void destroy() {
        loaded = false;
    }
}
