/*
 * Starts a document-verification flow when invoked. It first wipes the shared
 * ScanSession.appConfig and ScanDocument.instance holders, then picks one entry activity from the
 * LivenessConfig flags in a fixed priority: camera capture, then NFC, then liveness. Each branch
 * ends in a return, so only the first matching one runs. Each branch tags its intent with a label
 * for LivenessConfig.documentType under the doc_key extra. When every flag is off, a short toast
 * is shown and nothing is launched.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.passport.LivenessConfig
import app.passport.ScanDocument
import app.passport.ScanSession
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

/**
 * The Context supplies the string resources, builds each intent and starts it; the camera branch
 * launches only when it is also an Activity.
 */
class DocumentIntentLauncher(   private  val context: Context) : Function0<Unit> {
    /**
     * The reset runs before any flag is checked, so even the toast-only path leaves the session
     * cleared.
     */
    override fun invoke() {

        // Reset the session state before starting a new flow
        ScanSession.appConfig.apply {
            mrzNationality = null
            dateOfBirth = null
            mrzIssuingCountry = null
            mrzText = null
            fullName = ""
            frontImageUri = null
            backImageUri = null
            chipFaceImage = null
            selfieImage = null
            signatureImage = null
            firstName = null
            lastName = null
            mrzDocumentCode = null
            gender = null
            issuingState = null
            personalNumber = null
            documentCode = null
            mrzLine1 = ""
            mrzLine2 = ""
            mrzLine3 = null
            retryCount = 0
            cardSerial = null
            verificationId = null
            faceMatchScore = null
            nfcData = null
            livenessData = null
            resultPayload = null
            isNfcRead = false
            // The list is cleared in place rather than replaced, so any other holder of the same
            // list object also sees it empty.
            capturedFrames.clear()
            isFrontScanned = false
            isBackScanned = false
            isLivenessPassed = false
            startTime = null
            endTime = null
            isFaceMatched = false
            isUploaded = false
            isFrontUploaded = false
            isBackUploaded = false
            isSelfieUploaded = false
            isCompleted = false
            placeOfBirth = null
            referenceNumber = ""
            languageCode = ""
            isRetrying = false
            isCancelled = false
            // Read by hasAnyImage() and the liveness uploads; left set, a new flow would skip the
            // liveness instructions or upload under the last run's type.
            hasFrontside = false
            hasBackside = false
            hasFace = false
            activeAuthDone = false
            pacDone = false
        }
// Also clear any live holders
        ScanDocument.instance.apply {
            frontImage = null
            backImage = null
            faceImage = null
            documentData = null
        }
        // Camera capture has top priority: when either camera flag is set, the NFC and liveness
        // flags are never looked at.
        if (LivenessConfig.cameraXEnabled || LivenessConfig.cameraXAlt) {
            val intent = Intent(context, CameraXLiveActivity::class.java)
            // Seven document types map to their own label; any other type gets the error_unknown
            // label instead of failing.
            @Suppress("KotlinConstantConditions") when (LivenessConfig.documentType) {
                DocumentType.OMAN_ID ->
                    intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.id_card))
                DocumentType.EMIRATI_ID ->
                    intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.uae_id))
                DocumentType.BAHRAINI_ID ->
                    intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.bahrain_id))
                DocumentType.SAUDI_ID ->
                    intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.ksa_id))
                DocumentType.QATARI_ID ->
                    intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.qatar_id))
                DocumentType.KUWAITI_ID ->
                    intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.kuwait_id))
                DocumentType.INTERNATIONAL_PASSPORT ->
                    intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.e_passport))
                else -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
            }
            // FLAG_ACTIVITY_NEW_TASK lets a start succeed from a non-Activity context, but in this
            // branch the start only happens through the Activity cast below.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            (context as? Activity)?.also {
                // The calling activity is finished so the camera screen replaces it instead of
                // stacking on top; startActivity still works afterward because finish only
                // schedules the teardown.
                it.finish()
                it.startActivity(intent)
            }
            return
        }
        // Reached only when both camera flags are false. Unlike the camera branch, it starts from
        // the context directly and does not finish the caller, so the caller stays below
        // NfcActivity.
        if (LivenessConfig.nfcEnabled) {
            val intent = Intent(context, NfcActivity::class.java)
            // Same type-to-label mapping as the camera branch, but cardSerial is left at the null
            // the reset gave it.
            when (LivenessConfig.documentType) {
                DocumentType.OMAN_ID ->
                    intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.id_card))
                DocumentType.EMIRATI_ID ->
                    intent.putExtra(
                        context.getString(R.string.doc_key),
                        context.getString(R.string.uae_id)
                    )

                DocumentType.BAHRAINI_ID ->
                    intent.putExtra(
                        context.getString(R.string.doc_key),
                        context.getString(R.string.bahrain_id)
                    )

                DocumentType.SAUDI_ID ->
                    intent.putExtra(
                        context.getString(R.string.doc_key),
                        context.getString(R.string.ksa_id)
                    )

                DocumentType.QATARI_ID ->
                    intent.putExtra(
                        context.getString(R.string.doc_key),
                        context.getString(R.string.qatar_id)
                    )

                DocumentType.KUWAITI_ID ->
                    intent.putExtra(
                        context.getString(R.string.doc_key),
                        context.getString(R.string.kuwait_id)
                    )

                DocumentType.INTERNATIONAL_PASSPORT ->
                    intent.putExtra(
                        context.getString(R.string.doc_key),
                        context.getString(R.string.e_passport)
                    )

                else -> intent.putExtra(context.getString(R.string.doc_key), context.getString(R.string.error_unknown))
            }
            // FLAG_ACTIVITY_NEW_TASK is what allows context.startActivity when the context is an
            // application or other non-Activity Context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            return
        }
        // Reached only when camera and NFC are both off; it runs when either livenessEnabled or
        // passiveLivenessEnabled is true.
        if (LivenessConfig.livenessEnabled || LivenessConfig.passiveLivenessEnabled) {
            // The instruction screen needs all three conditions; the middle one checks
            // activeLivenessEnabled, not livenessEnabled. Example: showInstructions true,
            // passiveLivenessEnabled true and no image gives LivenessInstructionActivity; the same
            // flags with an image give SkipNfcLiveNessActivity.
            val destination = if (
                LivenessConfig.showInstructions &&
                (LivenessConfig.activeLivenessEnabled || LivenessConfig.passiveLivenessEnabled)&&
                !ScanSession.appConfig.hasAnyImage()
            )
                LivenessInstructionActivity::class.java
            else
                SkipNfcLiveNessActivity::class.java

            val intent = Intent(context, destination)
            // Each known type both tags the intent and writes the same label into cardSerial,
            // which the reset above had nulled; for an unknown type cardSerial stays null.
            when (LivenessConfig.documentType) {
                DocumentType.OMAN_ID ->
                    run {
                        intent.putExtra(
                            context.getString(R.string.doc_key),
                            context.getString(R.string.id_card)
                        )
                        ScanSession.appConfig.cardSerial =
                            context.getString(R.string.id_card)
                    }

                DocumentType.EMIRATI_ID ->
                    run {
                        intent.putExtra(
                            context.getString(R.string.doc_key),
                            context.getString(R.string.uae_id)
                        )
                        ScanSession.appConfig.cardSerial =
                            context.getString(R.string.uae_id)
                    }

                DocumentType.BAHRAINI_ID ->
                    run {
                        intent.putExtra(
                            context.getString(R.string.doc_key),
                            context.getString(R.string.bahrain_id)
                        )
                        ScanSession.appConfig.cardSerial =
                            context.getString(R.string.bahrain_id)
                    }

                DocumentType.SAUDI_ID ->
                    run {
                        intent.putExtra(
                            context.getString(R.string.doc_key),
                            context.getString(R.string.ksa_id)
                        )
                        ScanSession.appConfig.cardSerial =
                            context.getString(R.string.ksa_id)
                    }

                DocumentType.QATARI_ID ->
                    run {
                        intent.putExtra(
                            context.getString(R.string.doc_key),
                            context.getString(R.string.qatar_id)
                        )
                        ScanSession.appConfig.cardSerial =
                            context.getString(R.string.qatar_id)
                    }

                DocumentType.KUWAITI_ID ->
                    run {
                        intent.putExtra(
                            context.getString(R.string.doc_key),
                            context.getString(R.string.kuwait_id)
                        )
                        ScanSession.appConfig.cardSerial =
                            context.getString(R.string.kuwait_id)
                    }

                DocumentType.INTERNATIONAL_PASSPORT ->
                    run {
                        intent.putExtra(
                            context.getString(R.string.doc_key),
                            context.getString(R.string.e_passport)
                        )
                        ScanSession.appConfig.cardSerial =
                            context.getString(R.string.e_passport)
                    }

                else -> intent.putExtra(
                    context.getString(R.string.doc_key),
                    context.getString(R.string.error_unknown)
                )
            }
            // NEW_TASK with CLEAR_TASK empties the target task before the liveness screen starts,
            // so back navigation does not return to earlier activities, unlike the other two
            // branches.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
            return


        }
        // Reached only when cameraXEnabled, cameraXAlt, nfcEnabled, livenessEnabled and
        // passiveLivenessEnabled are all false.
        Toast.makeText(context, context.getString(R.string.all_verification_processes_are_disabled), Toast.LENGTH_SHORT).show()

    }
}
