package expo.modules.dalvator

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle

/** Asks for the microphone on the overlay's behalf, then has the overlay service start the recording it was asked for. */
class DalvaTorAudioPermissionActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState == null) {
      requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
      DalvaTorOverlayService.startRecordingCommand(this)
    }
    finish()
  }
}
