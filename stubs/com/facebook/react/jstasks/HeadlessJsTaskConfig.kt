// Stand-in for React Native's HeadlessJsTaskConfig (react-android): which JS task a headless task service starts,
// with what arguments.
package com.facebook.react.jstasks

import com.facebook.react.bridge.WritableMap

class HeadlessJsTaskConfig(
  val taskKey: String,
  val data: WritableMap,
  val timeout: Long = 0,
  val isAllowedInForeground: Boolean = false
)
