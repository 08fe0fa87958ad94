// Stand-in for React Native (react-android): an activity that asks for runtime permissions on a module's behalf and
// hands the result to the module's listener.
package com.facebook.react.modules.core

interface PermissionAwareActivity {
  fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener?)
}
