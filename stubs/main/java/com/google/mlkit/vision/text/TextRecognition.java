// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognition: ML Kit's OCR needs
// Android-only native libraries, so the client hands the upright image to Tesseract (tess4j with
// Debian's tesseract-ocr and tesseract-ocr-eng: model "eng", page segmentation 6, whitelist
// A-Z 0-9 '<', which is all the MRZ and the document parsers match after upper-casing) on a
// background thread and answers with a real Task.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.common.internal.ImageConvertUtils;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.sourceforge.tess4j.Tesseract;

public class TextRecognition {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "text-recognition");
        t.setDaemon(true);
        return t;
    });

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer() {
            @Override
            public Task<Text> process(InputImage image) {
                Bitmap bitmap = ImageConvertUtils.getInstance().convertToUpRightBitmap(image);
                return Tasks.call(WORKER, () -> {
                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    int[] px = new int[w * h];
                    bitmap.getPixels(px, 0, w, 0, 0, w, h);
                    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    img.setRGB(0, 0, w, h, px, 0, w);
                    Tesseract tesseract = new Tesseract();
                    tesseract.setDatapath("/usr/share/tesseract-ocr/5/tessdata");
                    tesseract.setLanguage("eng");
                    tesseract.setPageSegMode(6);
                    // Only upper-case letters, digits and '<' can come out, unlike ML Kit's lower
                    // case and punctuation.
                    tesseract.setVariable("tessedit_char_whitelist", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<");
                    tesseract.setVariable("load_system_dawg", "0");
                    tesseract.setVariable("load_freq_dawg", "0");
                    return new Text(tesseract.doOCR(img));
                });
            }

            @Override
            public void close() {}
        };
    }
}
