// Stand-in helper shared by the ML Kit and face-engine stand-ins (not part of either product):
// turns camera frames (YUV_420_888 media images, NV21 byte arrays) into ARGB pixels with the
// full-range BT.601 formulas, and turns pixel arrays upright.
package stubs.vision;

import android.media.Image;
import java.nio.ByteBuffer;

public final class FramePixels {
    private FramePixels() {}

    public static int[] fromImage(Image image) {
        int w = image.getWidth(), h = image.getHeight();
        Image.Plane[] p = image.getPlanes();
        ByteBuffer y = p[0].getBuffer(), u = p[1].getBuffer(), v = p[2].getBuffer();
        int[] out = new int[w * h];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int ci = (r / 2) * p[1].getRowStride() + (c / 2) * p[1].getPixelStride();
                int vi = (r / 2) * p[2].getRowStride() + (c / 2) * p[2].getPixelStride();
                out[r * w + c] = argb(y.get(r * p[0].getRowStride() + c * p[0].getPixelStride()) & 0xff,
                        u.get(ci) & 0xff, v.get(vi) & 0xff);
            }
        }
        return out;
    }

    /** NV21: w*h luma bytes, then one V,U pair per 2x2 block. */
    public static int[] fromNv21(byte[] nv21, int w, int h) {
        int[] out = new int[w * h];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int vi = w * h + (r / 2) * w + (c / 2) * 2;
                out[r * w + c] = argb(nv21[r * w + c] & 0xff, nv21[vi + 1] & 0xff, nv21[vi] & 0xff);
            }
        }
        return out;
    }

    static int argb(int y, int u, int v) {
        int r = clamp(Math.round(y + 1.402f * (v - 128)));
        int g = clamp(Math.round(y - 0.344136f * (u - 128) - 0.714136f * (v - 128)));
        int b = clamp(Math.round(y + 1.772f * (u - 128)));
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : Math.min(255, x);
    }

    /** EXIF-style orientation code for a clockwise rotation in degrees (90: 6, 180: 3, 270: 8; else 1). */
    public static int codeForDegrees(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90: return 6;
            case 180: return 3;
            case 270: return 8;
            default: return 1;
        }
    }

    /** Codes 5 to 8 swap width and height. */
    public static boolean swapsSides(int code) {
        return code >= 5 && code <= 8;
    }

    /**
     * The w x h pixels shown with EXIF orientation code 1..8 (2 mirror, 3 rotate 180, 4 flip,
     * 5 transpose, 6 rotate 90 clockwise, 7 transverse, 8 rotate 270 clockwise); other codes: as is.
     */
    public static int[] orient(int[] px, int w, int h, int code) {
        int ow = swapsSides(code) ? h : w;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int nx, ny;
                switch (code) {
                    case 2: nx = w - 1 - x; ny = y; break;
                    case 3: nx = w - 1 - x; ny = h - 1 - y; break;
                    case 4: nx = x; ny = h - 1 - y; break;
                    case 5: nx = y; ny = x; break;
                    case 6: nx = h - 1 - y; ny = x; break;
                    case 7: nx = h - 1 - y; ny = w - 1 - x; break;
                    case 8: nx = y; ny = w - 1 - x; break;
                    default: nx = x; ny = y;
                }
                out[ny * ow + nx] = px[y * w + x];
            }
        }
        return out;
    }
}
