package app.callbacks

import android.view.View
import androidx.activity.OnBackPressedCallback
import rentabex.verify.sdk.ui.NfcActivity

class BackPressCallbackLambda(private val activity: NfcActivity) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        // While the turn-on-NFC sheet is visible, back presses are ignored; otherwise the exit
        // dialog is shown.
        if (activity.binding!!.nfcDialogTurnon.layoutContainer.getVisibility() != View.VISIBLE) {
            activity.showBackDialog()
        }
    }
}
