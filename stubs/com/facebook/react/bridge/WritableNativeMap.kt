// Stand-in for React Native's WritableNativeMap (com.facebook.react:react-android, which no registry here serves; the
// real one lives in RN's native library): a plain map on the JVM.
package com.facebook.react.bridge

class WritableNativeMap internal constructor(private val values: HashMap<String, Any?>) : WritableMap {
  constructor() : this(HashMap())

  override fun putDouble(key: String, value: Double) {
    values[key] = value
  }

  override fun toHashMap(): HashMap<String, Any?> = HashMap(values)
}
