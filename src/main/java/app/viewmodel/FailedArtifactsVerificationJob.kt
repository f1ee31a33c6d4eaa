/*
 * Builds a comma-separated list of codes for the artifact lists that are empty, then submits a
 * copy of the verification with status 2 and that list as its statusNote. The submission happens
 * even when no codes are collected, and then statusNote is empty. The NFC and liveness codes are
 * added only when the LivenessConfig flags require them and the ScanSession flags show the step
 * was not covered. For example, if only the front and OCR face images are empty, the note is
 * "FRONTSIDE_IMAGE_ARTIFACTS_ERROR,FACE_IMAGE_ARTIFACTS_ERROR".
 */
package app.viewmodel

import app.passport.LivenessConfig
import app.passport.ScanSession
import rentabex.verify.sdk.model.DocumentVerification

internal class FailedArtifactsVerificationJob(
    private val token: String,
    private val appKey: String,
    private val verification: DocumentVerification,
    private val viewModel: ScanDocumentViewModel
) {
    suspend fun submit() {
        val artifacts = verification.artifacts
        var error = listOfNotNull<String>()
        if (artifacts.frontSideImage.isEmpty()) {
            error = error + "FRONTSIDE_IMAGE_ARTIFACTS_ERROR"
        }
        if (artifacts.backSideImage.isEmpty()) {
            error = error + "BACKSIDE_IMAGE_ARTIFACTS_ERROR"
        }
        if (artifacts.ocrFaceImage.isEmpty()) {
            error = error + "FACE_IMAGE_ARTIFACTS_ERROR"
        }

        // A null nfcEnabled counts as disabled, and a null nfcDone counts as not done. A stored
        // front side also suppresses this code.
        if (artifacts.nfcFaceImage.isEmpty()
            && LivenessConfig.nfcEnabled == true && LivenessConfig.nfcDone != true
            && !ScanSession.appConfig.hasFrontside
        ) {
            error = error + "NFC_ARTIFACTS_ERROR"
        }

        // A face stored in the session suppresses both liveness codes, whatever the liveness
        // settings are.
        if (artifacts.activeLivenessImage.isEmpty() && !ScanSession.appConfig.hasFace) {
            if (LivenessConfig.livenessEnabled && LivenessConfig.activeLivenessRequired) {
                error = error + "ACTIVE_LIVENESS_ARTIFACTS_ERROR"
            }
        }

        if (artifacts.passiveLiveNessImage.isEmpty() && !ScanSession.appConfig.hasFace
        ) {
            if (LivenessConfig.livenessEnabled && LivenessConfig.passiveLivenessRequired) {
                error = error + "PASSIVE_LIVENESS_ARTIFACTS_ERROR"
            }
        }

        viewModel.submitVerificationSuspend(
            token,
            appKey,
            verification.copy(status = 2, statusNote = error.joinToString(","))
        )
    }
}
