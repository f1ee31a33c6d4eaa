package app.callbacks

/** The steps of the liveness check, in the order LiveNessActivity asks for them. */
enum class LivenessAction {
    NONE, FACE_CHECK, TURN_HEAD_LEFT, TURN_HEAD_RIGHT, BLINK, SMILE
}
