// Stand-in rule for face detection, shared by the ML Kit face-detection stand-in
// (com.google.mlkit.vision.face) and the face-engine stand-in (rentabex.mv.engine); no real
// detector runs on the JVM here. The rule, on the upright ARGB pixels of a frame:
//  - skin pixel: R > 95, G > 40, B > 20, R - G > 15 and R - B > 15 (e.g. paint (224,172,140));
//    dark pixel: not skin and luma (0.299R + 0.587G + 0.114B) < 80 (e.g. paint (0,0,0)).
//  - face: at least 1% of the frame's pixels are skin; its box (right/bottom exclusive) spans the
//    rows and the columns holding at least 2 skin pixels. No face otherwise. Let w, h be the box's
//    width and height and cx its centre column.
//  - eyes: the dark pixels inside the box in rows top + 0.15h .. top + 0.5h, split at their mean
//    column into the image-left and the image-right eye (the image-right one is the subject's
//    left eye, as ML Kit names them). Eye open probability = clamp((e/h - 0.02) / 0.04, 0, 1),
//    e = the eye's dark height in rows (0 without dark pixels): a pupil 0.06h or taller is open
//    (1.0), a line 0.02h or thinner, or nothing, is closed (0.0).
//  - head angle Y (yaw) = 60 * (mean column of the eye pixels - cx) / (w / 2) degrees, positive
//    when the eyes sit right of the box centre in the image (face turned to the image's right),
//    0 without eye pixels; eyes shifted by w/4 give 30. Head angle Z (roll) = the angle in degrees
//    of the line from the image-left eye's centre to the image-right eye's centre, positive when
//    the image-right eye is higher (counter-clockwise), 0 unless both eyes are found.
//  - smile probability = clamp((m/w - 0.3) / 0.2, 0, 1), m = the width in columns of the dark
//    pixels in rows top + 0.6h .. bottom: a mouth 0.5w or wider smiles (1.0), 0.3w or narrower
//    does not (0.0).
//  - liveness score (face engine) = 1 - max(0, d - 0.15) - 4 * max(0, 0.05 - a) - max(0, a - 0.8)
//    - 0.04 * max(0, 12 - s), clamped to 0..1, where d = distance from the box centre to the frame
//    centre over half the frame diagonal, a = box area over frame area, s = standard deviation of
//    luma inside the box. A centred face covering 5% to 80% of the frame with painted eyes and
//    mouth scores 1.0; a flat skin patch loses up to 0.48.
package stubs.vision;

public final class FaceRule {
    private FaceRule() {}

    public static boolean isSkin(int c) {
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        return r > 95 && g > 40 && b > 20 && r - g > 15 && r - b > 15;
    }

    static int luma(int c) {
        return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
    }

    public static boolean isDark(int c) {
        return luma(c) < 80 && !isSkin(c);
    }

    /** {left, top, right, bottom}, right and bottom exclusive; null without a face. */
    public static int[] faceBox(int[] px, int w, int h) {
        int[] rows = new int[h], cols = new int[w];
        int n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (isSkin(px[y * w + x])) { rows[y]++; cols[x]++; n++; }
            }
        }
        if (n == 0 || n < w * h / 100) return null;
        int l = 0, r = w - 1, t = 0, b = h - 1;
        while (cols[l] < 2 && l < r) l++;
        while (cols[r] < 2 && r > l) r--;
        while (rows[t] < 2 && t < b) t++;
        while (rows[b] < 2 && b > t) b--;
        return new int[] {l, t, r + 1, b + 1};
    }

    /** {yaw (Y), roll (Z), left eye open, right eye open, smiling} for the face in box. */
    public static float[] features(int[] px, int w, int[] box) {
        int bw = box[2] - box[0], bh = box[3] - box[1];
        float cx = (box[0] + box[2]) / 2f;
        long sum = 0;
        int n = 0;
        for (int y = box[1] + (int) (0.15f * bh); y < box[1] + (int) (0.5f * bh); y++) {
            for (int x = box[0]; x < box[2]; x++) {
                if (isDark(px[y * w + x])) { sum += x; n++; }
            }
        }
        float mean = n == 0 ? cx : (float) sum / n;
        // per eye (0: image-left, 1: image-right): min row, max row, sum of x, sum of y, count
        long[][] eye = {{Long.MAX_VALUE, -1, 0, 0, 0}, {Long.MAX_VALUE, -1, 0, 0, 0}};
        for (int y = box[1] + (int) (0.15f * bh); y < box[1] + (int) (0.5f * bh); y++) {
            for (int x = box[0]; x < box[2]; x++) {
                if (!isDark(px[y * w + x])) continue;
                long[] e = eye[x < mean ? 0 : 1];
                e[0] = Math.min(e[0], y); e[1] = Math.max(e[1], y); e[2] += x; e[3] += y; e[4]++;
            }
        }
        float yaw = Math.max(-90f, Math.min(90f, 60f * (mean - cx) / (bw / 2f)));
        float roll = 0f;
        if (eye[0][4] > 0 && eye[1][4] > 0) {
            double dx = (double) eye[1][2] / eye[1][4] - (double) eye[0][2] / eye[0][4];
            double dy = (double) eye[0][3] / eye[0][4] - (double) eye[1][3] / eye[1][4];
            roll = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        int mMin = Integer.MAX_VALUE, mMax = -1;
        for (int y = box[1] + (int) (0.6f * bh); y < box[3]; y++) {
            for (int x = box[0]; x < box[2]; x++) {
                if (isDark(px[y * w + x])) { mMin = Math.min(mMin, x); mMax = Math.max(mMax, x); }
            }
        }
        float smile = mMax < 0 ? 0f : clamp(((mMax - mMin + 1f) / bw - 0.3f) / 0.2f);
        return new float[] {yaw, roll, open(eye[1], bh), open(eye[0], bh), smile};
    }

    private static float open(long[] eye, int bh) {
        return eye[4] == 0 ? 0f : clamp(((eye[1] - eye[0] + 1f) / bh - 0.02f) / 0.04f);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /** Liveness score of the face in box (see the rule above). */
    public static float liveness(int[] px, int w, int h, int[] box) {
        int l = Math.max(0, box[0]), t = Math.max(0, box[1]);
        int r = Math.min(w, box[2]), b = Math.min(h, box[3]);
        if (r <= l || b <= t) return 0f;
        double d = Math.hypot((l + r) / 2.0 - w / 2.0, (t + b) / 2.0 - h / 2.0) / Math.hypot(w / 2.0, h / 2.0);
        double a = (double) (r - l) * (b - t) / ((double) w * h);
        double sum = 0, sq = 0;
        for (int y = t; y < b; y++) {
            for (int x = l; x < r; x++) {
                int v = luma(px[y * w + x]);
                sum += v; sq += (double) v * v;
            }
        }
        double n = (double) (r - l) * (b - t), mean = sum / n;
        double s = Math.sqrt(Math.max(0, sq / n - mean * mean));
        double score = 1 - Math.max(0, d - 0.15) - 4 * Math.max(0, 0.05 - a) - Math.max(0, a - 0.8)
                - 0.04 * Math.max(0, 12 - s);
        return clamp((float) score);
    }
}
