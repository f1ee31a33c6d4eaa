/*
 * Once the animation ends, closes the given dialog, the NFC tag and the activity's failure and
 * scan dialogs, then passes a result to NfcActivity.processResult. The result is the tag reader's
 * MRZ data when the status text matches the e_passport string, ignoring case, and the stored face
 * image otherwise.
 */
package app.callbacks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import app.util.FaceImageStore
import rentabex.verify.sdk.model.TagProvider
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdkNew.R

class NfcAnimationEndListener(
    private  val dialog: Dialog,
    private  val activity: NfcActivity):
    AnimatorListenerAdapter()
{
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        dialog.dismiss()
        TagProvider.closeTag()
        activity.failureDialog?.dismiss()
        activity.scanDialog?.dismiss()
        val viewModel = activity.viewModel
        // The !! throws a NullPointerException if the status LiveData holds no value when the
        // animation ends.
        if (viewModel.state.statusLiveData.value!!.equals(activity.getString(R.string.e_passport), ignoreCase = true)) {
            NfcActivity.processResult(
                activity,
                viewModel.scanFlow.reader.tagReader.mrzData
            )
        } else {
            NfcActivity.processResult(activity, FaceImageStore.store.image)
        }

    }
}
