// Stand-in for React Native's ImageCacheControl (com.facebook.react:react-android, which no registry here serves):
// the cache policies that app.image names.
package com.facebook.react.views.imagehelper

enum class ImageCacheControl {
  DEFAULT,
}
