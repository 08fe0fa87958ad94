/*
 * Converts exceptions from fused location requests into LocationError values, and derives timing
 * values from LocationOptions, such as a fallback update interval in milliseconds based on a
 * maximum age.
 */
package com.jalderix.nitro.nitrogeolocation;

import kotlin.ranges.RangesKt;

public abstract class LocationHelpers {
   public static final LocationError toLocationError(Exception exception) {
      // A SecurityException goes through securityError; any other exception gets the second error
      // code with its message appended.
      return exception instanceof SecurityException ? securityError(exception.getMessage()) : LocationUnits.createLocationError(2.0, "Unable to request fused location: " + exception.getMessage());
   }

   public static final LocationError securityError(String message) {
      String detail;
      // A null message becomes the text unknown error, so the result never reads null.
      if (message == null) {
         detail = "unknown error";
      } else {
         detail = message;
      }

      return LocationUnits.createLocationError(1.0, "Security exception: " + detail);
   }

   public static final double getMaximumAgeOrDefault(LocationOptions options, double defaultValue) {
      Number maximumAge = options.getMaximumAge();
      Double value;
      if (maximumAge != null) {
         value = maximumAge.doubleValue();
      } else {
         value = null;
      }

      // Reads only the maximum age from the options; defaultValue is returned when it is unset.
      return value != null ? value : defaultValue;
   }

   // Half the maximum age up to 10 s, then the excess over 10 s, capped at 15 s and never below 1 ms.
   private static final long computeFallbackInterval(long maximumAge) {
      // Long.MAX_VALUE returns the 15 s cap before any subtraction; e.g. 4000 gives 2000, 1 gives
      // 1, 12000 gives 2000, 30000 gives 15000.
      if (maximumAge == Long.MAX_VALUE) {
         return 15000L;
      } else if (maximumAge <= 10000L) {
         return RangesKt.coerceAtLeast(maximumAge / 2L, 1L);
      } else {
         long excess = maximumAge - 10000L;
         return Math.min(15000L, RangesKt.coerceAtLeast(excess, 1L));
      }
   }

   public static final long getFallbackInterval(long maximumAge) {
      return computeFallbackInterval(maximumAge);
   }
}
