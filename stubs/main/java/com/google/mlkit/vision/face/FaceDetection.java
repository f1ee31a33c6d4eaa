// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetection: ML Kit face detection is not
// served and needs Android-only native libraries, so the client finds at most one face in the
// upright image by the pixel rule written at the top of stubs.vision.FaceRule (skin box, eyes,
// mouth), on a background thread, and answers with a real Task.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.common.internal.ImageConvertUtils;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import stubs.vision.FaceRule;

public class FaceDetection {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "face-detection");
        t.setDaemon(true);
        return t;
    });

    public static FaceDetector getClient(FaceDetectorOptions options) {
        boolean classify = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL;
        return new FaceDetector() {
            @Override
            public Task<List<Face>> process(InputImage image) {
                Bitmap bitmap = ImageConvertUtils.getInstance().convertToUpRightBitmap(image);
                return Tasks.call(WORKER, () -> {
                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    int[] px = new int[w * h];
                    bitmap.getPixels(px, 0, w, 0, 0, w, h);
                    // At most one face comes back; ML Kit reports every face it finds.
                    int[] box = FaceRule.faceBox(px, w, h);
                    if (box == null) return Collections.emptyList();
                    float[] f = FaceRule.features(px, w, box);
                    return Collections.singletonList(new Face(new Rect(box[0], box[1], box[2], box[3]), f[0], f[1],
                            classify ? f[2] : null, classify ? f[3] : null, classify ? f[4] : null));
                });
            }

            @Override
            public void close() {}
        };
    }
}
