// Stand-in for React Native's bridge WritableMap (com.facebook.react:react-android, which no registry here serves):
// the map that a view's state update carries to JS.
package com.facebook.react.bridge

interface WritableMap {
  fun putDouble(key: String, value: Double)

  fun toHashMap(): HashMap<String, Any?>
}
