// Stand-in for React Native's ResourceDrawableIdHelper (com.facebook.react:react-android, which no registry here
// serves): finds an app drawable by name and gives its res: URI, or Uri.EMPTY when there is none.
package com.facebook.react.views.imagehelper

import android.content.Context
import android.net.Uri

object ResourceDrawableIdHelper {
  fun getResourceDrawableUri(context: Context, name: String?): Uri {
    val id = if (name.isNullOrEmpty()) 0
    else context.resources.getIdentifier(name.lowercase().replace('-', '_'), "drawable", context.packageName)
    return if (id > 0) Uri.Builder().scheme("res").path(id.toString()).build() else Uri.EMPTY
  }
}
