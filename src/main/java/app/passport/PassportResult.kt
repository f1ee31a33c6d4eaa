package app.passport

import rentabex.verify.sdk.model.Passport

/** The outcome of PassportReader.readPassport: what was read, and the exception that ended it. */
data class PassportResult(val data: Passport?, val exception: Exception?)
