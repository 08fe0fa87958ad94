// Stand-in for React Native (react-android): receives the result of a permission request.
package com.facebook.react.modules.core

fun interface PermissionListener {
  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}
