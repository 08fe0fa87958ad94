// Stand-in for React Native's view-manager API (react-android), which can't run here: the members
// that the app's view managers use. The RN host creates a manager's views and sets their
// @ReactProp props by name.
package com.facebook.react.uimanager

import android.view.View

abstract class ViewManager<T : View> {
    abstract fun getName(): String

    protected abstract fun createViewInstance(context: ThemedReactContext): T

    /** What the RN host calls to make a view of this manager. */
    fun createView(context: ThemedReactContext): T = createViewInstance(context)
}

abstract class SimpleViewManager<T : View> : ViewManager<T>()
