package app.callbacks

import android.graphics.Rect
import android.view.View
import androidx.camera.core.ImageProxy
import androidx.core.content.ContextCompat
import app.passport.LivenessConfig
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdkNew.R

/**
 * Handles one camera frame: detects a face, updates the overlay, and either hands the frame on or
 * closes it.
 */
class LivenessFrameTask(
    private val activity: LiveNessActivity,
    private val imageBytes: ByteArray,
    private val imageProxy: ImageProxy
) {
    fun run() {
        // Raised for the whole run and lowered only at the end, so an exception in between leaves
        // it set.
        activity.isProcessing = true

        activity.result = activity.engine!!.detectAndCropFace(
            imageBytes,
            activity.frameWidth,
            activity.frameHeight,
            activity.frameRotation
        )

        val faceResult = activity.result
        // The threshold is copied onto the result so that later consumers of activity.result see
        // it.
        faceResult.threshold = activity.faceScoreThreshold

        activity.runOnUiThread {
            startCountdown(activity)
        }

        // Horizontal scale, e.g. coverWidth 720 over frameHeight 480 gives 1.5; width is divided
        // by height because the frame is rotated relative to the overlay.
        activity.scaleX = activity.coverWidth.toFloat() / activity.frameHeight.toFloat()
        // Vertical scale, coverHeight over frameWidth, for the same rotation.
        activity.scaleY = activity.coverHeight.toFloat() / activity.frameWidth.toFloat()

        // Scale the detected face box from frame coordinates to the overlay's size.
        val scaledRect = Rect(
            (faceResult.left * activity.scaleX).toInt(),
            (faceResult.top * activity.scaleY).toInt(),
            (faceResult.right * activity.scaleX).toInt(),
            (faceResult.bottom * activity.scaleY).toInt()
        )

        // The result is overwritten in place, so from here on its box is in overlay coordinates,
        // not frame coordinates.
        faceResult.left = scaledRect.left
        faceResult.top = scaledRect.top
        faceResult.right = scaledRect.right
        faceResult.bottom = scaledRect.bottom

        if (activity.isFaceOutsideOval(faceResult)) {
            activity.runOnUiThread {
                showNotDetectedState(activity)
            }

            // The frame is closed here unless the result layout is showing, in which case it stays
            // open.
            if (activity.binding.resultLayout.visibility != View.VISIBLE) {
                imageProxy.close()
            }
        } else {
            activity.runOnUiThread {
                showFaceDetectedState(activity)
            }

            // Frames under 0.985 confidence are dropped even when the face is inside the oval.
            if (faceResult.confidence < 0.985f) {
                if (activity.binding.resultLayout.visibility != View.VISIBLE) {
                    imageProxy.close()
                }
            } else {
                if (activity.recordingStarted) {

                    // frameProcessing takes priority, and passive liveness runs only when frame
                    // processing is off; with both off the frame is closed.
                    if (LivenessConfig.frameProcessing) {
                        activity.processFrame(imageProxy)
                    } else if (LivenessConfig.passiveLiveness) {
                        activity.handlePassiveLiveness(imageProxy)
                    } else if (activity.binding.resultLayout.visibility != View.VISIBLE) {
                        imageProxy.close()
                    }

                } else if (activity.binding.resultLayout.visibility != View.VISIBLE) {
                    imageProxy.close()
                }

            }
        }

        activity.isProcessing = false
    }


    companion object {
        private fun startCountdown(activity: LiveNessActivity) {
            // isPaused doubles as a "timer already started" flag, so only the first frame starts
            // the countdown.
            if (!activity.isPaused) {
                activity.countDownTimer = LivenessCountdownTimer(activity, activity.timeoutMillis).start()
                activity.isPaused = true
            }
        }

        private fun showNotDetectedState(activity: LiveNessActivity) {
            if (activity.recordingStarted) {
                // -1 is the colour int for opaque white.
                activity.binding.coverViews.overlayColor = -1
                activity.binding.coverViews.invalidate()
                activity.binding.statusText.setText(activity.getString(R.string.face_scanning))
                activity.binding.outsideHint.setText(activity.getString(R.string.face_outside))
                activity.binding.faceOval.visibility = View.VISIBLE
                activity.binding.outsideHint.visibility = View.VISIBLE
                activity.binding.successIcon.visibility = View.GONE
                activity.binding.animationView.pauseAnimation()
            }
        }

        private fun showFaceDetectedState(activity: LiveNessActivity) {
            if (activity.recordingStarted) {
                activity.binding.faceOval.visibility = View.GONE
                activity.binding.outsideHint.visibility = View.GONE
                activity.binding.successIcon.visibility = View.GONE

                activity.binding.coverViews.overlayColor =
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.face_detection
                    )
                activity.binding.coverViews.invalidate()
            }
        }
    }
}
