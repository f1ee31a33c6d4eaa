/*
 * Latitude and longitude pair; Location() gives 0.0 for both.
 */
package rentabex.verify.sdk.model

data class Location(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
