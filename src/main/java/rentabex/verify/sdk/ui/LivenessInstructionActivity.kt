/*
 * Instruction screen that plays a face-scan animation and, on the next button, moves on to
 * SkipNfcLiveNessActivity.
 */
package rentabex.verify.sdk.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import rentabex.verify.sdkNew.R

class LivenessInstructionActivity : AppCompatActivity() {
    private fun onNextClick(view: View) {
        val intent = Intent(this, SkipNfcLiveNessActivity::class.java)
        // The extra key comes from a string resource, so sender and receiver share it; the
        // document name is forwarded only when present.
        val docKey = getString(R.string.doc_key)

        val documentName = this.intent.getStringExtra(docKey)
        if (documentName != null) intent.putExtra(docKey, documentName)

        startActivity(intent)
        // Finishing keeps this screen off the back stack.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_liveness_instruction)
        val animationView = findViewById<LottieAnimationView>(R.id.livenessAnimation)!!
        animationView.setAnimation(R.raw.face_scan)
        animationView.playAnimation()
        findViewById<Button>(R.id.btnNext)!!.setOnClickListener(::onNextClick)
    }
}
