/*
 * Carries a passport read result and the exception raised while reading, and either may be null.
 */
package app.passport

import rentabex.verify.sdk.model.Passport

data class PassportDTO(
    val passport: Passport?,
    val cardServiceException: Exception?
)
