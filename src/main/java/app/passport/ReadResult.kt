package app.passport

/** A backend call's outcome: [SuccessResult] with data or [ErrorResult] with a message. */
abstract class ReadResult(data: Any?, message: String?) : UiState(data, message)
