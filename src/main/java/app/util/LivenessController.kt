package app.util

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import android.util.TypedValue
import databinding.ActivityMainBinding
import rentabex.verify.sdk.ui.LiveNessActivity

/**
 * Lays out the liveness screen for the device, and picks its front camera and frame
 * size.
 */
class LivenessController(
    private val activity: LiveNessActivity,
    private val binding: ActivityMainBinding,
    @Suppress("UNUSED_PARAMETER") storage: LanguagePreferences,
    private val density: DensityHelper
) {
    fun setupLayout() {
        // Run first for its side effect, which sets the scale that textSizePx uses.
        density.isFolded(activity)
        // The sizes are already in pixels, so COMPLEX_UNIT_PX keeps TextView from scaling them
        // again.
        binding.txtTakeSelfie.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.textSizePx(18))
        binding.lytStartRecording.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.textSizePx(16))
    }

    /** The id of the first front-facing camera; "1" (the usual front id) when none says so. */
    fun findFrontCameraId(): String {
        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        return manager.cameraIdList.firstOrNull {
            // A camera that reports no LENS_FACING value never matches here.
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_FRONT
        } ?: "1"
    }

    /** The smallest YUV output size of the camera at least width x height; width x height when unknown. */
    fun getSuitableSize(manager: CameraManager, cameraId: String, width: Int, height: Int): Size {
        val sizes = try {
            manager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?.getOutputSizes(ImageFormat.YUV_420_888)
        } catch (e: Exception) {
            // Any failure reading the camera characteristics falls back to the requested size.
            null
        }
        // Picks the smallest area among sizes covering both dimensions; when none is large enough,
        // width x height is returned as asked.
        return sizes?.filter { it.width >= width && it.height >= height }
            ?.minByOrNull { it.width * it.height } ?: Size(width, height)
    }
}
