/*
 * Gson serializer that builds the result JSON from MainData. It has up to four sections: "scan",
 * "barcode", "NFC" and "liveness". A section is written only when its source is non-null. Scan and
 * liveness are also skipped when they equal a freshly built default instance. For scan, barcode
 * and NFC, each string field is copied under a snake_case key only if it is non-empty. The section
 * is then added only if at least one field made it in. Liveness is handed to the context as a
 * whole.
 */
package app.util

import com.google.gson.JsonElement
import rentabex.verify.sdk.model.Liveness
import rentabex.verify.sdk.model.MainData
import rentabex.verify.sdk.model.Scan

class MainDataSerializer : com.google.gson.JsonSerializer<MainData> {
    override fun serialize(
        src: MainData,
        typeOfSrc: java.lang.reflect.Type,
        context: com.google.gson.JsonSerializationContext
    ): JsonElement {
        val json = com.google.gson.JsonObject()

        src.scan?.let { scan ->
            if (scan != Scan()) { // Skip serializing if it's a default instance
                val scanJson = com.google.gson.JsonObject()
                // For example, mrzText "" is left out, while mrzText "P<ABC" becomes "mrz_text":
                // "P<ABC".
                if (scan.mrzText.isNotEmpty()) scanJson.addProperty("mrz_text", scan.mrzText)
                if (scan.documentNo.isNotEmpty()) scanJson.addProperty("document_no", scan.documentNo)
                if (scan.documentType.isNotEmpty()) scanJson.addProperty("document_type", scan.documentType)
                if (scan.expiryDate.isNotEmpty()) scanJson.addProperty("expiry_date", scan.expiryDate)
                if (scan.dateOfBirth.isNotEmpty()) scanJson.addProperty("date_of_birth", scan.dateOfBirth)
                if (scan.fullName.isNotEmpty()) scanJson.addProperty("full_name", scan.fullName)
                if (scan.nationality.isNotEmpty()) scanJson.addProperty("nationality", scan.nationality)
                if (scan.country.isNotEmpty()) scanJson.addProperty("country", scan.country)
                if (scan.gender.isNotEmpty()) scanJson.addProperty("gender", scan.gender)
                // cardNumber is written under "id_number", not under a key named after the field.
                if (scan.cardNumber.isNotEmpty()) scanJson.addProperty("id_number", scan.cardNumber)

                // If no field was non-empty, there is no "scan" key at all, rather than an empty
                // object.
                if (scanJson.size() > 0) json.add("scan", scanJson)
            }
        }

        // Barcode has no default-instance check: only the non-empty size check below decides
        // whether it appears.
        src.barcode?.let { barcode ->
            val barcodeJson = com.google.gson.JsonObject()
            if (barcode.idNumber.isNotEmpty()) barcodeJson.addProperty("id_number", barcode.idNumber)
            if (barcode.serialNumber.isNotEmpty()) barcodeJson.addProperty("serial_number", barcode.serialNumber)
            if (barcodeJson.size() > 0) json.add("barcode", barcodeJson)
        }

        // This section's key is the uppercase "NFC", unlike the lowercase keys of the other
        // sections.
        src.nfc?.let { nfc ->
            val nfcJson = com.google.gson.JsonObject()
            if (nfc.fullNameEnglish.isNotEmpty()) nfcJson.addProperty("full_name_english", nfc.fullNameEnglish)
            if (nfc.nationalityEnglish.isNotEmpty()) nfcJson.addProperty("nationality_english", nfc.nationalityEnglish)
            if (nfc.genderEnglish.isNotEmpty()) nfcJson.addProperty("gender_english", nfc.genderEnglish)
            if (nfc.genderArabic.isNotEmpty()) nfcJson.addProperty("gender_arabic", nfc.genderArabic)
            if (nfc.companyNameEnglish.isNotEmpty()) nfcJson.addProperty("company_name_english", nfc.companyNameEnglish)
            if (nfc.permitType.isNotEmpty()) nfcJson.addProperty("permit_type", nfc.permitType)
            if (nfc.countryOfBirthArabic.isNotEmpty()) nfcJson.addProperty("country_of_birth_arabic", nfc.countryOfBirthArabic)
            if (nfc.placeOfIssueArabic.isNotEmpty()) nfcJson.addProperty("place_of_issue_arabic", nfc.placeOfIssueArabic)
            if (nfc.identityNumber.isNotEmpty()) nfcJson.addProperty("identity_number", nfc.identityNumber)
            if (nfc.placeOfIssueEnglish.isNotEmpty()) nfcJson.addProperty("place_of_issue_english", nfc.placeOfIssueEnglish)
            if (nfc.expiryDate.isNotEmpty()) nfcJson.addProperty("expiry_date", nfc.expiryDate)
            if (nfc.visaNumber.isNotEmpty()) nfcJson.addProperty("visa_number", nfc.visaNumber)
            if (nfc.issueDate.isNotEmpty()) nfcJson.addProperty("issue_date", nfc.issueDate)
            if (nfc.fullNameArabic.isNotEmpty()) nfcJson.addProperty("full_name_arabic", nfc.fullNameArabic)
            if (nfc.companyNameArabic.isNotEmpty()) nfcJson.addProperty("company_name_arabic", nfc.companyNameArabic)
            if (nfc.countryOfBirthEnglish.isNotEmpty()) nfcJson.addProperty("country_of_birth_english", nfc.countryOfBirthEnglish)
            if (nfc.nationalityArabic.isNotEmpty()) nfcJson.addProperty("nationality_arabic", nfc.nationalityArabic)
            if (nfc.companyAddressArabic.isNotEmpty()) nfcJson.addProperty("company_address_arabic", nfc.companyAddressArabic)
            if (nfc.permitNumber.isNotEmpty()) nfcJson.addProperty("permit_number", nfc.permitNumber)
            // dateOfBirth is also written again below under the same key. Gson's JsonObject
            // replaces a value on a repeated key, so the object holds one "date_of_birth".
            if (nfc.dateOfBirth.isNotEmpty()) nfcJson.addProperty("date_of_birth", nfc.dateOfBirth)
            if (nfc.useByDate.isNotEmpty()) nfcJson.addProperty("use_by_date", nfc.useByDate)
            // Passport fields map to generic keys such as "document_type", "nationality" and
            // "gender". These sit beside the English and Arabic keys, which have language
            // suffixes.
            if (nfc.passportDocType.isNotEmpty()) nfcJson.addProperty("document_type", nfc.passportDocType)
            if (nfc.passportNationality.isNotEmpty()) nfcJson.addProperty("nationality", nfc.passportNationality)
            if (nfc.passDocNumber.isNotEmpty()) nfcJson.addProperty("passport_number", nfc.passDocNumber)
            if (nfc.passportIssuingCountry.isNotEmpty()) nfcJson.addProperty("issuing_country", nfc.passportIssuingCountry)
            if (nfc.dateOfBirth.isNotEmpty()) nfcJson.addProperty("date_of_birth", nfc.dateOfBirth)
            if (nfc.passportGender.isNotEmpty()) nfcJson.addProperty("gender", nfc.passportGender)
            // The passport expiry goes under "passport_expiry_date", so it stays apart from the
            // "expiry_date" written from expiryDate above.
            if (nfc.passportDocExpiryDate.isNotEmpty()) nfcJson.addProperty("passport_expiry_date", nfc.passportDocExpiryDate)
            if (nfc.passportPlaceOfBirth.isNotEmpty()) nfcJson.addProperty("place_of_birth", nfc.passportPlaceOfBirth)
            if (nfc.passportAddress.isNotEmpty()) nfcJson.addProperty("address", nfc.passportAddress)
            if (nfc.passportPhoneNumber.isNotEmpty()) nfcJson.addProperty("telephone", nfc.passportPhoneNumber)
            if (nfc.passportNameOfHolder.isNotEmpty()) nfcJson.addProperty("name", nfc.passportNameOfHolder)
            if (nfc.passportIssuingAuthority.isNotEmpty()) nfcJson.addProperty("issuing_authority", nfc.passportIssuingAuthority)
            if (nfc.passportPersonalNumber.isNotEmpty()) nfcJson.addProperty("personal_number", nfc.passportPersonalNumber)

            if (nfcJson.size() > 0) json.add("NFC", nfcJson)
        }

        // Liveness is skipped when it equals Liveness(), which uses the same equality check as
        // scan.
        src.liveness?.let { liveness ->
            if (liveness != Liveness()) { // Skip serializing if it's a default instance
                // The liveness fields are not filtered here. Their output is whatever Gson's
                // context produces for the Liveness type.
                json.add("liveness", context.serialize(liveness))
            }
        }

        // If every section is null, default or empty, the result is {}.
        return json
    }
}
