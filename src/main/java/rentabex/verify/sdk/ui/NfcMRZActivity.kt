package rentabex.verify.sdk.ui

import android.content.Intent
import android.os.Bundle

/**
 * Scans the MRZ again when the chip needs BAC data (no document number, birth or expiry date):
 * hands on, with its doc_key extra, to CameraXLiveActivity's scan, which stores the MRZ in
 * ScanSession and goes on to NfcActivity.
 */
class NfcMRZActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // putExtras copies every extra, doc_key included.
        startActivity(Intent(this, CameraXLiveActivity::class.java).putExtras(intent))
        // Finished at once, so back from the scan skips this empty screen.
        finish()
    }
}
