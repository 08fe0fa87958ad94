// Stand-in for React Native's StateWrapper (com.facebook.react:react-android, which no registry here serves): where a
// Fabric view hands its new state to the renderer.
package com.facebook.react.uimanager

import com.facebook.react.bridge.WritableMap

fun interface StateWrapper {
  fun updateState(map: WritableMap)
}
