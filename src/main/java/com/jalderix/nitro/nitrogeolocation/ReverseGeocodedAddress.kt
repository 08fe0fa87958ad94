/*
 * Immutable reverse-geocoding address whose seven fields may each be null. Native code builds it
 * through the kept companion factory fromCpp. Its equals and hashCode compare every field.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class ReverseGeocodedAddress (
  val country: String?,
  val region: String?,
  val city: String?,
  val district: String?,
  val street: String?,
  val postalCode: String?,
  val formattedAddress: String?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ReverseGeocodedAddress) return false
    // Objects.deepEquals counts two nulls as equal, so addresses missing the same parts can still
    // match.
    return Objects.deepEquals(country, other.country) &&
      Objects.deepEquals(region, other.region) &&
      Objects.deepEquals(city, other.city) &&
      Objects.deepEquals(district, other.district) &&
      Objects.deepEquals(street, other.street) &&
      Objects.deepEquals(postalCode, other.postalCode) &&
      Objects.deepEquals(formattedAddress, other.formattedAddress)
  }

  override fun hashCode(): Int {
    // Hashes the same seven fields that equals compares, so equal addresses always get equal
    // hashes.
    return arrayOf<Any?>(country, region, city, district, street, postalCode, formattedAddress).contentDeepHashCode()
  }

  companion object {
    // Constructs the struct from native code
    @JvmStatic
    @Suppress("unused")
    @DoNotStrip
    @Keep
    private fun fromCpp(country: String?, region: String?, city: String?, district: String?, street: String?, postalCode: String?, formattedAddress: String?): ReverseGeocodedAddress {
      return ReverseGeocodedAddress(country, region, city, district, street, postalCode, formattedAddress)
    }
  }
}
