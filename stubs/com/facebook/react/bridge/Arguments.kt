// Stand-in for React Native's bridge maps (react-android): Arguments.fromBundle and the WritableMap that JS receives.
package com.facebook.react.bridge

import android.os.Bundle

object Arguments {
  /** A bundle as JS sees it: numbers become doubles, nested bundles maps. */
  @JvmStatic
  fun fromBundle(bundle: Bundle): WritableMap {
    val map = HashMap<String, Any?>()
    for (key in bundle.keySet()) {
      @Suppress("DEPRECATION")
      map[key] = when (val value = bundle.get(key)) {
        is Number -> value.toDouble()
        is Bundle -> fromBundle(value).toHashMap()
        else -> value
      }
    }
    return WritableNativeMap(map)
  }
}
