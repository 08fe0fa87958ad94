// Stand-in for Google Play services' location entry points (play-services-location): the clients talk to the Play
// services app on a device, which no machine here has. These give clients that do the work over what Android
// itself offers (LocationManager). The other classes of the served AAR (LocationRequest, Geofence, ...) are used as
// they are.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
  @JvmStatic
  fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)

  @JvmStatic
  fun getGeofencingClient(context: Context) = GeofencingClient(context.applicationContext)
}

object ActivityRecognition {
  @JvmStatic
  fun getClient(context: Context) = ActivityRecognitionClient(context.applicationContext)
}
