package app.callbacks

import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.face.Face
import rentabex.verify.sdk.ui.LiveNessActivity

/**
 * Checks the face ML Kit found against the action asked for now. The face check takes the straight
 * head angles; a head turn counts once the Y angle moved more than 20 degrees from them (left: up,
 * right: down); a blink once both eyes are under 0.4 open; a smile once it is over 0.7. A done
 * action is marked and the activity moves to the next one.
 */
class FaceDetectionListener(private val activity: LiveNessActivity) : OnSuccessListener<List<Face>> {
    override fun onSuccess(faces: List<Face>) {
        val face = faces.firstOrNull() ?: return
        if (activity.actionInProgress) return
        val action = activity.currentAction
        val done = when (action) {
            LivenessAction.FACE_CHECK -> {
                activity.lastAngleY = face.headEulerAngleY
                activity.lastAngleZ = face.headEulerAngleZ
                true
            }
            LivenessAction.TURN_HEAD_LEFT -> face.headEulerAngleY - activity.lastAngleY > TURN_ANGLE
            LivenessAction.TURN_HEAD_RIGHT -> activity.lastAngleY - face.headEulerAngleY > TURN_ANGLE
            LivenessAction.BLINK -> (face.leftEyeOpenProbability ?: 1f) < EYE_CLOSED &&
                    (face.rightEyeOpenProbability ?: 1f) < EYE_CLOSED
            LivenessAction.SMILE -> (face.smilingProbability ?: 0f) > SMILING
            LivenessAction.NONE -> false
        }
        if (done) {
            activity.actionInProgress = true
            activity.actionResults[action] = true
            activity.checkAllActionsDone()
            activity.actionInProgress = false
        }
    }

    companion object {
        private const val TURN_ANGLE = 20f
        private const val EYE_CLOSED = 0.4f
        private const val SMILING = 0.7f
    }
}
