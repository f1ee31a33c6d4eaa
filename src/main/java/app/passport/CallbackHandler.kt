package app.passport

import rentabex.verify.sdk.model.Passport

/** Receives the progress and the result of a passport chip read (PassportReader). */
interface CallbackHandler : Marker {
    /**
     * Both callbacks take nullable values, so implementations must handle null.
     */
    fun publishProgress(progress: Int?)
    fun handlePassport(passport: Passport?)
}

/** PassportReader's name for the same callback. */
typealias ReadCallback = CallbackHandler
