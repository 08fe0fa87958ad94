/*
 * Maps Android Address and Location objects into this module's geocoding and position result
 * types. Every string field passes through trimToNull, so blank values come out as null. The
 * street line and the full-address line are assembled from trimmed parts with blanks dropped.
 * Location conversion builds coordinates with LocationExtras and takes the provider from
 * LocationProviderResolver when the caller passes none.
 */
package com.jalderix.nitro.nitrogeolocation;

import android.location.Address;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public abstract class AddressMapper {
   public static final String joinAddressLines(Address address) {
      // getMaxAddressLineIndex is -1 when the address holds no lines, so null is returned without
      // iterating.
      if (address.getMaxAddressLineIndex() < 0) {
         return null;
      } else {
         IntRange lineIndices = new IntRange(0, address.getMaxAddressLineIndex());
         Collection<String> lines = new ArrayList<>();
         IntIterator iterator = lineIndices.iterator();

         while(iterator.hasNext()) {
            int index = iterator.nextInt();
            String line = trimToNull(address.getAddressLine(index));
            if (line != null) {
               lines.add(line);
            }
         }

         // The final trimToNull turns an empty joined result into null.
         return trimToNull(CollectionsKt.joinToString(lines, ", ", "", "", -1, "...", null));
      }
   }

   public static final String getStreetLine(Address address) {
      // The house number comes before the street name; if both are blank the result is null.
      Iterable<String> parts = CollectionsKt.listOf(new String[]{address.getSubThoroughfare(), address.getThoroughfare()});
      Collection<String> trimmedParts = new ArrayList<>();
      Iterator<String> iterator = parts.iterator();

      while(iterator.hasNext()) {
         String trimmed = trimToNull(iterator.next());
         if (trimmed != null) {
            trimmedParts.add(trimmed);
         }
      }

      return trimToNull(CollectionsKt.joinToString(trimmedParts, " ", "", "", -1, "...", null));
   }

   public static final String trimToNull(String value) {
      if (value != null) {
         String trimmed = StringsKt.trim(value).toString();
         // Example: "  12 " gives "12", while "   " and "" give null.
         if (trimmed != null && trimmed.length() > 0) {
            return trimmed;
         }
      }

      return null;
   }

   public static final GeocodedLocation toGeocodedLocation(Address address) {
      // Returns null unless both latitude and longitude are present.
      return !address.hasLatitude() || !address.hasLongitude() ? null : new GeocodedLocation(address.getLatitude(), address.getLongitude(), null);
   }

   public static final GeolocationResponse toGeolocationResponse(Location location, LocationProviderUsed providerUsed) {
      GeolocationCoordinates coordinates = new GeolocationCoordinates(location.getLatitude(), location.getLongitude(), LocationExtras.getAltitude(location), location.getAccuracy(), LocationExtras.getAltitudeAccuracy(location), LocationExtras.getHeading(location), LocationExtras.getSpeed(location));
      // The fix time in epoch milliseconds is widened to double.
      double timestamp = (double)location.getTime();
      LocationProviderUsed provider = providerUsed;
      // When the caller passes no provider, it is inferred from the location itself.
      if (providerUsed == null) {
         provider = LocationProviderResolver.resolveProviderUsed(location);
      }

      return new GeolocationResponse(coordinates, timestamp, LocationProviderResolver.isMocked(location), provider);
   }

   public static final ReverseGeocodedAddress toReverseGeocodedAddress(Address address) {
      String countryName = address.getCountryName();
      String adminArea = address.getAdminArea();
      String locality = address.getLocality();
      String city;
      // Locality is preferred for the city. A blank but non-null locality is still chosen and then
      // trimmed to null, so subAdminArea is used only when locality is null.
      if (locality != null) {
         city = locality;
      } else {
         city = address.getSubAdminArea();
      }

      return new ReverseGeocodedAddress(trimToNull(countryName), trimToNull(adminArea), trimToNull(city), trimToNull(address.getSubLocality()), getStreetLine(address), trimToNull(address.getPostalCode()), joinAddressLines(address));
   }
}
