// Stand-in for React Native (react-android): the application context that the JS runtime hands to native code,
// with the activity currently in front (null while none is).
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

open class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  open var currentActivity: Activity? = null
}
