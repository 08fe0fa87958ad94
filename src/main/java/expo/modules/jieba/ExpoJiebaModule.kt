/*
 * Exposes a native word segmenter to JavaScript as the "ExpoJieba" module, with every function
 * forwarding to a JNI method. The async init copies three dictionary assets from the APK into app
 * storage on an IO coroutine, then passes their file paths to nativeInit. The segmenting functions
 * turn the native arrays they get back into lists.
 */
package expo.modules.jieba

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ExpoJiebaModule : Module() {

  companion object {
    /**
     * Runs once, when the companion object is first initialised, so the library is loaded before
     * any external method can be called.
     */
    init {
      System.loadLibrary("expo-jieba")
    }
  }

  override fun definition() = ModuleDefinition {
    Name("ExpoJieba")

    AsyncFunction("init") { promise: Promise ->
      CoroutineScope(Dispatchers.IO).launch {
        try {
          val dictDir = extractDictionaries()
          val result = nativeInit(
            "$dictDir/jieba.dict.utf8",
            "$dictDir/hmm_model.utf8",
            "$dictDir/user.dict.utf8"
          )
          promise.resolve(result)
        } catch (e: Exception) {
          // Any failure, including a missing react context, resolves false instead of rejecting.
          promise.resolve(false)
        }
      }
    }

    Function("isReady") {
      nativeIsReady()
    }

    // A null hmm flag becomes true, and the same holds for cutForSearch.
    Function("cut") { text: String, hmm: Boolean? ->
      nativeCut(text, hmm ?: true).toList()
    }

    Function("cutForSearch") { text: String, hmm: Boolean? ->
      nativeCutForSearch(text, hmm ?: true).toList()
    }

    // Each inner native array becomes its own list, giving a list of lists.
    Function("tag") { text: String ->
      nativeTag(text).map { it.toList() }
    }

    Function("addWord") { word: String, freq: Int? ->
      nativeAddWord(word, freq ?: 0)
    }
  }

  private fun extractDictionaries(): String {
    val context = appContext.reactContext ?: throw IllegalStateException("No react context")
    val dictDir = File(context.filesDir, "jieba_dict")
    val marker = File(dictDir, ".extracted")

    // The marker exists only after a run that copied all three files.
    if (marker.exists()) {
      return dictDir.absolutePath
    }

    dictDir.mkdirs()
    val assetManager = context.assets
    val files = arrayOf("jieba.dict.utf8", "hmm_model.utf8", "user.dict.utf8")

    var copiedAll = true
    for (file in files) {
      try {
        // FileOutputStream truncates any partial file left by an earlier failed run before the
        // asset is copied in again.
        assetManager.open("jieba_dict/$file").use { input ->
          FileOutputStream(File(dictDir, file)).use { output ->
            input.copyTo(output)
          }
        }
      } catch (e: Exception) {
        // Assets that cannot be copied are skipped, and tried again by the next call
        copiedAll = false
      }
    }

    // Created only once every file was copied, so a failed copy is not taken for a finished one.
    if (copiedAll) marker.createNewFile()
    return dictDir.absolutePath
  }

  private external fun nativeInit(dictPath: String, hmmPath: String, userDictPath: String): Boolean
  private external fun nativeIsReady(): Boolean
  private external fun nativeCut(text: String, hmm: Boolean): Array<String>
  private external fun nativeCutForSearch(text: String, hmm: Boolean): Array<String>
  private external fun nativeTag(text: String): Array<Array<String>>
  private external fun nativeAddWord(word: String, freq: Int): Boolean
}
