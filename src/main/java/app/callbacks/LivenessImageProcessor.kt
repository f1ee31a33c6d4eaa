/*
 * Uploads the liveness images for the flow that skips NFC, active first and then passive, each
 * only when its config flag is set. For each enabled kind, a missing image in ScanSession marks
 * that step done instead of uploading. Otherwise the image is loaded, resized, the validating UI
 * is shown on Main, and it is uploaded. Progress is hidden at the end, and any exception shows the
 * error UI instead.
 */
package app.callbacks

import app.passport.ArtifactType
import app.passport.LivenessConfig
import app.passport.ScanSession
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * This runs inside a coroutine, where only the UI steps switch to Main. Loading, resizing and
 * uploading stay on the caller's dispatcher.
 */
suspend fun handleLivenessImage(activity: SkipNfcLiveNessActivity){
    try {
        if (LivenessConfig.isActiveLivenessEnabled()){
            activity.logger.log("Processing active liveNess image")
            val selfieBytes = ScanSession.appConfig.selfieImage
            if (selfieBytes == null){
                activity.logger.log("Active liveNess image not found in Utility")
                // A missing selfie is not treated as an error: nothing is uploaded for this step.
                ScanSession.appConfig.markActiveAuthDone()

            }else{
                activity.logger.log("Active liveNess image size: ${selfieBytes.size}")
                // Only the null check reads selfieImage; the uploaded bitmap comes from loadActiveLivenessImage.
                val activeImage = activity.loadActiveLivenessImage()
                val bitmap = activity.resizeBitmap(activeImage)
                withContext(Main) {
                    ShowValidatingCoroutine(activity).run()
                }
                activity.viewModel.uploadArtifact(bitmap,ArtifactType.ACTIVE_LIVENESS_IMAGE)
                activity.logger.log("Active liveNess image processed and uploaded")
            }
        }

        // This is not an else branch, so with both flags set, both images are handled in turn.
        if (LivenessConfig.isPassiveLivenessEnabled()) {
            activity.logger.log("Processing passive liveNess image")
            val passiveLivenNessImg = ScanSession.appConfig.passiveLivenNessImage
            if (passiveLivenNessImg == null) {
                activity.logger.log("Passive liveNess image not found in Utility")
                ScanSession.appConfig.markPacDone()
            }else{
                val passiveImage = activity.loadPassiveLivenessImage()
                val bitmap = activity.resizeBitmap(passiveImage)
                withContext(Main) {
                    ShowValidatingCoroutineSkip(activity).run()
                }
                activity.viewModel.uploadArtifact(bitmap, ArtifactType.PASSIVE_LIVENESS_IMAGE)
                activity.logger.log("Passive liveNess image processed and uploaded")
            }
        }

        withContext(Main) {
            HideProgressCoroutine(activity).run()
        }

    } catch (ex: Exception){
        // Any exception skips the hide-progress step above, so the error UI replaces it.
        activity.logger.log("Error in handleLivenNessImage : $ex")
        withContext(Main) {
            ShowErrorCoroutine(activity).run()
        }
    }
}
