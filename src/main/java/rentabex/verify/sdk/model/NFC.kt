/*
 * Holds identity-document details read from JSON, with each property bound to a snake_case key
 * through Gson's @SerializedName. Every property is a non-null String that defaults to empty, so a
 * payload can carry any subset of keys. The properties form two groups: English/Arabic fields such
 * as names, permit, visa and company data, and a passport-prefixed group.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class NFC(
    @SerializedName("full_name_english")
    val fullNameEnglish: String = "",
    @SerializedName("nationality_english")
    val nationalityEnglish: String = "",
    @SerializedName("gender_english")
    val genderEnglish: String = "",
    @SerializedName("gender_arabic")
    val genderArabic: String = "",
    @SerializedName("company_name_english")
    val companyNameEnglish: String = "",
    @SerializedName("permit_type")
    val permitType: String = "",
    @SerializedName("country_of_birth_arabic")
    val countryOfBirthArabic: String = "",
    @SerializedName("place_of_issue_arabic")
    val placeOfIssueArabic: String = "",
    @SerializedName("identity_number")
    val identityNumber: String = "",
    @SerializedName("place_of_issue_english")
    val placeOfIssueEnglish: String = "",
    @SerializedName("expiry_date")
    val expiryDate: String = "",
    @SerializedName("visa_number")
    val visaNumber: String = "",
    @SerializedName("issue_date")
    val issueDate: String = "",
    @SerializedName("full_name_arabic")
    val fullNameArabic: String = "",
    @SerializedName("company_name_arabic")
    val companyNameArabic: String = "",
    @SerializedName("country_of_birth_english")
    val countryOfBirthEnglish: String = "",
    @SerializedName("nationality_arabic")
    val nationalityArabic: String = "",
    @SerializedName("company_address_arabic")
    val companyAddressArabic: String = "",
    @SerializedName("permit_number")
    val permitNumber: String = "",
    @SerializedName("date_of_birth")
    val dateOfBirth: String = "",
    @SerializedName("use_by_date")
    val useByDate: String = "",
    @SerializedName("document_type")
    val passportDocType: String = "",
    @SerializedName("nationality")
    val passportNationality: String = "",
    @SerializedName("passport_number")
    val passDocNumber: String = "",
    @SerializedName("issuing_country")
    val passportIssuingCountry: String = "",
    @SerializedName("gender")
    val passportGender: String = "",
    @SerializedName("passport_expiry_date")
    val passportDocExpiryDate: String = "",
    @SerializedName("place_of_birth")
    val passportPlaceOfBirth: String = "",
    @SerializedName("address")
    val passportAddress: String = "",
    @SerializedName("telephone")
    val passportPhoneNumber: String = "",
    @SerializedName("name")
    val passportNameOfHolder: String = "",
    @SerializedName("issuing_authority")
    val passportIssuingAuthority: String = "",
    @SerializedName("personal_number")
    val passportPersonalNumber: String = ""
)
