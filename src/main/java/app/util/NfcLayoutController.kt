package app.util

import android.util.TypedValue
import android.view.View
import app.passport.LivenessConfig
import app.viewmodel.NfcViewModel
import app.viewmodel.ScanDocumentViewModel
import databinding.NfcBinding
import rentabex.verify.sdk.ui.NfcActivity

/**
 * Sizes the NFC screen for the display and shows Skip only when the SDK config lets NFC be
 * skipped.
 */
class NfcLayoutController(
    private val dimens: DensityHelper,
    private val binding: NfcBinding,
    private val activity: NfcActivity,
    private val storage: LanguagePreferences,
    private val viewModel: NfcViewModel,
    private val session: ScanDocumentViewModel
) {
    fun applyLayout() {
        // Must run before scaleTextSize so that the folded-screen scale applies.
        dimens.isFolded(activity)
        // Uses PX because scaleTextSize already returns pixels.
        binding.txtSkip.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens.scaleTextSize(16))
        // The config is read on each applyLayout call, so a changed value only shows after the
        // next call.
        binding.txtSkip.visibility = if (LivenessConfig.nfcSkippable) View.VISIBLE else View.GONE
    }

    /** Enables or disables the screen's own controls (back, skip). */
    fun setLayoutEnabled(enabled: Boolean) {
        binding.layoutHeader.btnBack.isEnabled = enabled
        binding.txtSkip.isEnabled = enabled
    }
}
