// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanning: ML Kit's scanner needs
// Android-only native libraries, so the client hands the upright image's pixels to ZXing
// (MultiFormatReader, TRY_HARDER) on a background thread and answers with a real Task holding
// the decoded code, or an empty list when none is found.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.common.internal.ImageConvertUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BarcodeScanning {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "barcode-scanning");
        t.setDaemon(true);
        return t;
    });

    /**
     * The options are ignored here; ML Kit's client looks only for the formats they name.
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner() {
            @Override
            public Task<List<Barcode>> process(InputImage image) {
                Bitmap bitmap = ImageConvertUtils.getInstance().convertToUpRightBitmap(image);
                return Tasks.call(WORKER, () -> {
                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    int[] px = new int[w * h];
                    bitmap.getPixels(px, 0, w, 0, 0, w, h);
                    BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
                    try {
                        String value = new MultiFormatReader()
                                .decode(binary, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
                        // At most one code per image, where ML Kit lists every code it finds.
                        return Collections.singletonList(new Barcode(value));
                    } catch (NotFoundException e) {
                        return Collections.emptyList();
                    }
                });
            }

            @Override
            public void close() {}
        };
    }
}
