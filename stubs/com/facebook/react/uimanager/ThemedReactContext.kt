// Stand-in for React Native's ThemedReactContext (react-android): the Context that views are made in.
package com.facebook.react.uimanager

import android.content.Context
import android.content.ContextWrapper

class ThemedReactContext(base: Context) : ContextWrapper(base)
