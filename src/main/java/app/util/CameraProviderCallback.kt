/*
 * Runs once a camera provider is ready. It stores the provider on the host and binds preview and
 * capture, then starts barcode analysis only if the CAMERA permission is granted at that moment.
 */
package app.util

import android.Manifest
import android.content.pm.PackageManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

class CameraProviderCallback(private val host: CameraXLiveScanner) : (ProcessCameraProvider) -> Unit {
    override fun invoke(cameraProvider: ProcessCameraProvider) {
        host.cameraProvider = cameraProvider
        host.bindPreviewAndCapture()
        // If the permission is not granted, preview and capture stay bound but no frames are
        // analysed.
        if (ContextCompat.checkSelfPermission(host.activity, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            host.startBarcodeAnalysis()
        }
    }
}
