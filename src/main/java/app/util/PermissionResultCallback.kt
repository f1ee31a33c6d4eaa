/*
 * Handles the camera permission result. Only when the permission is granted does it observe the
 * host's cameraStatus with a CameraProviderCallback, bind the click listeners and start the scan
 * timeout. A denied result does nothing.
 */
package app.util

class PermissionResultCallback(private val host: CameraXLiveScanner) : PermissionListener {
    override fun onResult(granted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (granted) {
            // Initialize CameraX
            host.logger.log("start camera..")
            // The observer is bound to the activity's lifecycle, so each provider value delivered
            // while the activity is active runs CameraProviderCallback.
            host.viewModel.cameraStatus.observe(
                host.activity,
                LiveDataObserver(CameraProviderCallback(host))
            )
            // Add click listeners
            host.bindClickListeners()
            // Start countdown timer
            host.countDownTimer = ScanTimeoutTimer(host, host.timeoutMillis).start()
        }
    }
}
