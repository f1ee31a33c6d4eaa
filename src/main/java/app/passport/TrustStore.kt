package app.passport

/** Trust anchors for passive authentication: SecurityProfile holds them. */
typealias TrustStore = SecurityProfile
