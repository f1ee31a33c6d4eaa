package app.nfc

import org.jmrtd.BACKey

/**
 * The BAC access key of a chip: document number, date of birth and date of expiry (yyMMdd), as
 * printed in the MRZ. JMRTD derives the session keys from it.
 */
class BacKey(documentNumber: String, dateOfBirth: String, dateOfExpiry: String) :
    BACKey(documentNumber, dateOfBirth, dateOfExpiry)
