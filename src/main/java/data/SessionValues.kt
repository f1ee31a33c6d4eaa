package data

import app.passport.LivenessConfig

/**
 * Session values read under older names; each one is the LivenessConfig field of the same value.
 */
object SessionValues {
    /** The access token. */
    var accessToken: String?
        get() = LivenessConfig.token
        set(value) { LivenessConfig.token = value }

    /** The app key. */
    var appKey: String
        get() = LivenessConfig.tokenKey
        set(value) { LivenessConfig.tokenKey = value }

    /** NFC retry limit from login; null before login. */
    var maxRetries: Int?
        get() = LivenessConfig.nfcMaximumRetries
        set(value) { LivenessConfig.nfcMaximumRetries = value }
}
