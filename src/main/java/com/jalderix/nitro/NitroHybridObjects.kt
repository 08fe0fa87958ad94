package com.jalderix.nitro

import com.jalderix.nitro.core.HybridObjectRegistry
import com.jalderix.nitro.nitrogeolocation.HybridNitroBackgroundLocation
import com.jalderix.nitro.nitrogeolocation.HybridNitroGeolocation
import com.jalderix.nitro.nitrogeolocation.HybridNitroGeolocationCompat
import com.jalderix.nitro.uniwind.HybridNativePlatform

/**
 * The app's hybrid objects, as Nitro's autolinking registers them when the libraries load: the name that JS asks
 * for, and the class made for it.
 */
object NitroHybridObjects {
  @JvmStatic
  fun register() {
    HybridObjectRegistry.registerHybridObjectConstructor("NitroGeolocation") { HybridNitroGeolocation() }
    HybridObjectRegistry.registerHybridObjectConstructor("NitroGeolocationCompat") { HybridNitroGeolocationCompat() }
    HybridObjectRegistry.registerHybridObjectConstructor("NitroBackgroundLocation") { HybridNitroBackgroundLocation() }
    HybridObjectRegistry.registerHybridObjectConstructor("NativePlatform") { HybridNativePlatform() }
  }
}
