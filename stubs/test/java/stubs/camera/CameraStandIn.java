// Stand-in for the device camera under Robolectric (CameraX itself is real). Robolectric has no
// camera and its capture sessions produce no buffers, so this adds a camera to Robolectric's
// CameraManager, and its shadows of CameraX's ImageAnalysis and ImageCapture hand frames made from
// image files (or bitmaps) to the analyzer the code set, and answer takePicture with the last frame.
// Frames are YUV_420_888 ImageProxys whose getImage() is a YUV android.media.Image and whose
// toBitmap() gives the bitmap (CameraX's own conversion needs a native library).
//
// Use: @Config(shadows = {CameraStandIn.AnalysisShadow.class, CameraStandIn.CaptureShadow.class});
// CameraStandIn.addCamera(context, CameraCharacteristics.LENS_FACING_BACK) before the code asks
// CameraX for its provider; then deliver(bitmap or file, rotationDegrees) per frame.
package stubs.camera;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.util.Size;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.lifecycle.ProcessCameraProvider;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import static org.robolectric.Shadows.shadowOf;

public final class CameraStandIn {
    private CameraStandIn() {}

    /** Each analysis with an analyzer set, and whether the frame last handed to it is still open. */
    private static final Map<ImageAnalysis, Analyzing> ANALYSES = new ConcurrentHashMap<>();
    private static volatile Frame lastFrame;

    private static final class Analyzing {
        final Executor executor;
        final ImageAnalysis.Analyzer analyzer;
        volatile Frame open;

        Analyzing(Executor executor, ImageAnalysis.Analyzer analyzer) {
            this.executor = executor;
            this.analyzer = analyzer;
        }
    }

    /** Adds a camera facing lensFacing (CameraCharacteristics.LENS_FACING_*) and grants CAMERA. */
    public static void addCamera(Context context, int lensFacing) throws Exception {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(cc);
        s.set(CameraCharacteristics.LENS_FACING, lensFacing);
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // HAL formats: 0x23 YUV_420_888, 0x21 BLOB (JPEG), 0x22 implementation-defined.
        for (int format : new int[] {0x23, 0x21, 0x22}) {
            for (Size size : new Size[] {new Size(1920, 1080), new Size(1280, 720), new Size(640, 480), new Size(320, 240)}) {
                map.addOutputSize(format, size);
            }
        }
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera(String.valueOf(manager.getCameraIdList().length), cc);
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
    }

    public static int deliver(File imageFile, int rotationDegrees) {
        return deliver(BitmapFactory.decodeFile(imageFile.getPath()), rotationDegrees);
    }

    /**
     * Hands one frame to every analyzer set on a bound ImageAnalysis, on the analyzer's executor.
     * Like CameraX's latest-frame strategy, an analyzer still holding an open frame gets none.
     * Returns how many analyzers got it.
     */
    public static int deliver(Bitmap bitmap, int rotationDegrees) {
        lastFrame = new Frame(bitmap, rotationDegrees);
        int count = 0;
        for (Map.Entry<ImageAnalysis, Analyzing> e : ANALYSES.entrySet()) {
            Analyzing a = e.getValue();
            // A frame that arrives while an analyzer's last frame is still open is dropped for
            // that analyzer. CameraX's keep-only-latest strategy instead holds the newest frame
            // and hands it over once the open one closes. The set backpressure strategy and output
            // image format are ignored.
            if (e.getKey().getCamera() == null || (a.open != null && !a.open.closed)) continue;
            Frame frame = new Frame(bitmap, rotationDegrees);
            a.open = frame;
            a.executor.execute(() -> a.analyzer.analyze(frame));
            count++;
        }
        return count;
    }

    /** Whether a bound analyzer is set and ready for a frame (its last frame was closed). */
    public static boolean readyForFrame() {
        for (Map.Entry<ImageAnalysis, Analyzing> e : ANALYSES.entrySet()) {
            Analyzing a = e.getValue();
            if (e.getKey().getCamera() != null && (a.open == null || a.open.closed)) return true;
        }
        return false;
    }

    /**
     * Forgets the analyzers of an earlier test, and shuts CameraX's process-wide provider down (it
     * outlives a test in the JVM and would keep the earlier test's cameras).
     */
    public static void reset() throws Exception {
        ANALYSES.clear();
        lastFrame = null;
        ListenableFuture<Void> shutdown = ProcessCameraProvider.shutdown();
        for (int i = 0; i < 500 && !shutdown.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        shutdown.get(1, TimeUnit.SECONDS);
    }

    @Implements(ImageAnalysis.class)
    public static class AnalysisShadow {
        @RealObject ImageAnalysis real;

        @Implementation
        protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
            ANALYSES.put(real, new Analyzing(executor, analyzer));
        }

        @Implementation
        protected void clearAnalyzer() {
            ANALYSES.remove(real);
        }
    }

    @Implements(ImageCapture.class)
    public static class CaptureShadow {
        @RealObject ImageCapture real;

        /** A bound capture answers with the last frame the camera saw. */
        @Implementation
        protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
            Frame seen = lastFrame;
            if (real.getCamera() == null || seen == null) {
                executor.execute(() -> callback.onError(new ImageCaptureException(
                        ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)));
            } else {
                executor.execute(() -> callback.onCaptureSuccess(new Frame(seen.bitmap, seen.rotation)));
            }
        }
    }

    /** One YUV_420_888 frame made from an ARGB bitmap (full-range BT.601, planes Y, U, V). */
    static final class Frame implements ImageProxy {
        final Bitmap bitmap;
        final int rotation;
        final int w, h;
        final ByteBuffer[] planes;
        volatile boolean closed;
        private Rect crop;

        Frame(Bitmap bitmap, int rotation) {
            this.bitmap = bitmap;
            this.rotation = rotation;
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            crop = new Rect(0, 0, w, h);
            int[] px = new int[w * h];
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
            int cw = (w + 1) / 2, ch = (h + 1) / 2;
            byte[] y = new byte[w * h], u = new byte[cw * ch], v = new byte[cw * ch];
            for (int r = 0; r < h; r++) {
                for (int c = 0; c < w; c++) {
                    int p = px[r * w + c], R = (p >> 16) & 0xff, G = (p >> 8) & 0xff, B = p & 0xff;
                    y[r * w + c] = (byte) clamp(Math.round(0.299f * R + 0.587f * G + 0.114f * B));
                    if (r % 2 == 0 && c % 2 == 0) {
                        u[(r / 2) * cw + c / 2] = (byte) clamp(Math.round(128 - 0.168736f * R - 0.331264f * G + 0.5f * B));
                        v[(r / 2) * cw + c / 2] = (byte) clamp(Math.round(128 + 0.5f * R - 0.418688f * G - 0.081312f * B));
                    }
                }
            }
            planes = new ByteBuffer[] {ByteBuffer.wrap(y), ByteBuffer.wrap(u), ByteBuffer.wrap(v)};
        }

        private static int clamp(int x) {
            return x < 0 ? 0 : Math.min(255, x);
        }

        private int stride(int i) {
            return i == 0 ? w : (w + 1) / 2;
        }

        /**
         * Closing only marks the frame, so its planes stay readable afterwards, whereas a closed
         * android.media.Image throws on access.
         */
        @Override public void close() { closed = true; }
        @Override public Rect getCropRect() { return crop; }
        @Override public void setCropRect(Rect rect) { crop = rect == null ? new Rect(0, 0, w, h) : rect; }
        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getHeight() { return h; }
        @Override public int getWidth() { return w; }
        /**
         * This returns the very bitmap given to deliver, shared by every frame and capture made
         * from it, where CameraX converts into a new bitmap.
         */
        @Override public Bitmap toBitmap() { return bitmap; }

        /** One plane, both as CameraX and as android.media.Image show it. */
        final class YuvPlane extends Image.Plane implements PlaneProxy {
            final int k;
            YuvPlane(int k) { this.k = k; }
            @Override public int getRowStride() { return stride(k); }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return planes[k].duplicate(); }
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[] {new YuvPlane(0), new YuvPlane(1), new YuvPlane(2)};
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
                // The timestamp is always 0 here, while CameraX frames carry the sensor's capture
                // time.
                @Override public long getTimestamp() { return 0; }
                @Override public int getRotationDegrees() { return rotation; }
                @Override public Matrix getSensorToBufferTransformMatrix() { return new Matrix(); }
                @Override public void populateExifData(ExifData.Builder builder) { builder.setOrientationDegrees(rotation); }
            };
        }

        @Override
        public Image getImage() {
            return new Image() {
                @Override public int getFormat() { return ImageFormat.YUV_420_888; }
                @Override public int getWidth() { return w; }
                @Override public int getHeight() { return h; }
                @Override public long getTimestamp() { return 0; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public void close() { Frame.this.close(); }

                @Override public Plane[] getPlanes() { return new Plane[] {new YuvPlane(0), new YuvPlane(1), new YuvPlane(2)}; }
            };
        }
    }
}
