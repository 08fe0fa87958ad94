// Stand-in for the Nitro modules runtime: the application context that Nitro hands to hybrid objects, as React
// Native's ReactApplicationContext. The host sets it when the app starts.
package com.jalderix.nitro.core

import com.facebook.react.bridge.ReactApplicationContext

object NitroModules {
  @JvmStatic
  var applicationContext: ReactApplicationContext? = null
}
