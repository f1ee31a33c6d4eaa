/*
 * Observable face detection result for data binding. The box edges, confidence and hasFace notify
 * listeners by their binding ids when set, while time and threshold are plain fields. The empty
 * constructor gives a no-face result with all zeros. The FaceBoxes constructor copies the box,
 * stores the elapsed time and marks a face as found.
 */
package app.face

import androidx.databinding.Bindable
import androidx.databinding.BaseObservable
import rentabex.mv.engine.FaceBoxes

class DetectionResult : BaseObservable {
    // Property change ids are the generated data binding ids
    @get:Bindable
    var left: Int = 0
        set(left) {
            field = left
            notifyPropertyChanged(4)
        }

    @get:Bindable
    var top: Int = 0
        set(top) {
            field = top
            notifyPropertyChanged(9)
        }

    @get:Bindable
    var right: Int = 0
        set(right) {
            field = right
            notifyPropertyChanged(6)
        }

    @get:Bindable
    var bottom: Int = 0
        set(bottom) {
            field = bottom
            notifyPropertyChanged(1)
        }

    @get:Bindable
    var confidence: Float = 0f
        set(confidence) {
            field = confidence
            notifyPropertyChanged(2)
        }

    /**
     * FaceDetector2 stores the liveness check's duration here, in milliseconds.
     */
    var time: Long = 0

    var threshold: Float = 0f

    /**
     * Only markFaceDetected sets this, always to true, and nothing in this class resets it.
     */
    var hasFace: Boolean = false
        private set

    constructor()

    constructor(faceBoxes: FaceBoxes, time: Long) {
        left = faceBoxes.left
        top = faceBoxes.top
        right = faceBoxes.right
        bottom = faceBoxes.bottom
        confidence = faceBoxes.confidence
        this.time = time
        markFaceDetected()
    }

    fun markFaceDetected() {
        hasFace = true
        notifyPropertyChanged(3)
    }

    override fun toString(): String {
        return "DetectionResult(left=$left, top=$top, right=$right, bottom=$bottom, confidence=$confidence, time=$time, threshold=$threshold, hasFace=$hasFace)"
    }
}
