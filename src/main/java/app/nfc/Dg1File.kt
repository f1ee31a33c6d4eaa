package app.nfc

import org.jmrtd.lds.icao.DG1File
import java.io.ByteArrayInputStream

/** EF.DG1 (the MRZ) of an ID card, parsed by JMRTD; dates as yyyyMMdd. */
class Dg1File(bytes: ByteArray) {
    private val mrzInfo = DG1File(ByteArrayInputStream(bytes)).mrzInfo
    val mrz: String? = mrzInfo.toString().trim()
    val documentNumber: String? = mrzInfo.documentNumber
    val nationality: String? = mrzInfo.nationality
    val dateOfBirth: String? = fullYear(mrzInfo.dateOfBirth, false)
    val dateOfExpiry: String? = fullYear(mrzInfo.dateOfExpiry, true)

    /**
     * Two-digit years pivot on the current year. Expiry is always 20xx; a birth year up to this
     * year's yy is 20xx, else 19xx. In 2025, 300101 gives 19300101. Input that is not six leading
     * digits is returned as it came.
     */
    private fun fullYear(yyMMdd: String?, future: Boolean): String? {
        if (yyMMdd == null || yyMMdd.length != 6) return yyMMdd
        val yy = yyMMdd.substring(0, 2).toIntOrNull() ?: return yyMMdd
        val now = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) % 100
        val century = if (future || yy <= now) "20" else "19"
        return century + yyMMdd
    }
}
