/*
 * Builds a fused-location LocationRequest from LocationOptions, converting times through
 * LocationUnits and accuracy and granularity through PriorityMapper. The default-argument entry
 * point fills in omitted arguments before delegating to the main builder method.
 */
package com.jalderix.nitro.nitrogeolocation;

import com.google.android.gms.location.LocationRequest;

public abstract class LocationRequestFactory {
   public static final LocationRequest createLocationRequest(LocationOptions options, Integer maxUpdates, boolean allowProviderOverrides) {
      LocationRequest.Builder builder = (new LocationRequest.Builder(PriorityMapper.toPriority(options.getAccuracy()), LocationUnits.toIntervalMillis(options.getInterval())))
         .setMinUpdateIntervalMillis(LocationUnits.toIntervalMillis(options.getMinUpdateInterval()))
         .setGranularity(PriorityMapper.toGranularity(options.getGranularity()))
         .setWaitForAccurateLocation(options.getWaitForAccurateLocation())
         .setMaxUpdateDelayMillis(LocationUnits.toMillis(options.getMaxUpdateDelay()));
      // The distance filter is applied only when provider overrides are allowed; otherwise the
      // builder keeps its own minimum distance.
      if (allowProviderOverrides) {
         builder.setMinUpdateDistanceMeters((float)options.getDistanceFilter());
      }

      Number maximumAge = options.getMaximumAge();
      // A missing maximum age leaves the builder's value untouched instead of setting one.
      if (maximumAge != null) {
         builder.setMaxUpdateAgeMillis(LocationUnits.toMillis(maximumAge.doubleValue()));
      }

      Integer updates = maxUpdates;
      // An explicit maxUpdates argument wins over the options' value; when both are null, no
      // update limit is set.
      if (maxUpdates == null) {
         updates = options.getMaxUpdates();
      }

      if (updates != null) {
         builder.setMaxUpdates(updates.intValue());
      }

      return builder.build();
   }

   // Applies the default arguments selected by the bit mask.
   public static LocationRequest createLocationRequestDefault(LocationOptions options, Integer maxUpdates, boolean allowProviderOverrides, int mask, Object marker) {
      // Bit 2 marks maxUpdates as omitted and bit 4 marks allowProviderOverrides as omitted, so a
      // mask of 6 yields createLocationRequest(options, null, true).
      if ((mask & 2) != 0) {
         maxUpdates = null;
      }

      if ((mask & 4) != 0) {
         allowProviderOverrides = true;
      }

      return createLocationRequest(options, maxUpdates, allowProviderOverrides);
   }
}
