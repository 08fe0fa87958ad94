// Stand-in for React Native's ReactPackage (react-android): how an app hands its view managers to RN.
package com.facebook.react

import android.content.Context
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
    fun createViewManagers(reactContext: Context): List<ViewManager<*>>
}
