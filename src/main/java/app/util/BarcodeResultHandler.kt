package app.util

import androidx.camera.core.ImageProxy
import app.passport.ScanSession
import com.google.mlkit.vision.barcode.common.Barcode

class BarcodeResultHandler(private val host: CameraXLiveScanner, private val imageProxy: ImageProxy) : (List<Barcode>) -> Unit {
    override fun invoke(barcodes: List<Barcode>) {
        host.logger.log("barcode value:$barcodes")
        if (barcodes.isEmpty()) {
            host.logger.log("No barcodes detected in image.")
            // Closes the proxy when nothing was found so the next frame can be analysed.
            imageProxy.close() // Close after processing
        } else {
            for (barcode in barcodes) {
                val rawValue = barcode.rawValue
                host.logger.log("Detected barcode rawValue: $rawValue")
                rawValue?.let { value ->
                    if (CameraXLiveScanner.checkBarcode(host, value) && !host.isBarcodeHandled()) {
                        host.logger.log("New barcode detected: $value")
                        // With live status true the value is stored as MRZ line 2 and handling
                        // goes on to processBarcode, which is passed the open image proxy;
                        // otherwise it is stored as MRZ line 1, the frame is closed and the UI is
                        // reset for the next side. Either way later frames' barcodes are ignored.
                        host.setBarcodeHandled()
                        if(host.viewModel.statusHolder.getLiveStatus().value == true) {
                            ScanSession.getInstance().setMrzLine2(value)
                            CameraXLiveScanner.processBarcode(host, value, imageProxy)
                        } else {
                            ScanSession.getInstance().setMrzLine1(value)
                            imageProxy.close()
                            host.activity.runOnUiThread {
                                resetScanState(host)
                            }
                        }
                        // Returns after the first accepted barcode, so any later barcodes in the
                        // same list are ignored.
                        return
                    } else {
                        host.logger.log("Barcode failed validation: $value")
                    }
                }
            }
            imageProxy.close() // Close after processing
        }
    }

    companion object {
        /**
         * Marks the front side as scanned and shows the camera preview and instructions again,
         * clearing progress, error, retry and result views.
         */
        fun resetScanState(host: CameraXLiveScanner) {
            host.viewModel.scanViewModel.showProgress.value = false
            host.viewModel.scanViewModel.showError.value = false
            host.viewModel.scanViewModel.showRetry.value = false
            host.viewModel.scanViewModel.frontSideScanned.value = true
            host.viewModel.scanViewModel.showCameraPreview.value = true
            host.viewModel.scanViewModel.showInstructions.value = true
            host.viewModel.scanViewModel.showResult.value = false
        }
    }
}
