// The example host's part for ExpoPaddleOcr: `--keep DIR` copies the images that the module writes into the app's
// cache (which goes away with the run) to DIR after each call, so that they can be looked at.
package example

import org.robolectric.RuntimeEnvironment
import java.io.File

object OcrHost : HostExtension {
  private var keep: File? = null

  override fun option(args: List<String>, i: Int): Int {
    if (args[i] != "--keep" || i + 1 >= args.size) return 0
    keep = File(args[i + 1]).apply { mkdirs() }
    return 2
  }

  override fun afterCall() {
    val dir = keep ?: return
    val written = File(RuntimeEnvironment.getApplication().cacheDir, "ExpoPaddleOcr").listFiles() ?: return
    for (file in written.sortedBy { it.name }) {
      val copy = File(dir, file.name)
      if (copy.exists()) continue
      file.copyTo(copy)
      println("kept ${copy.path}")
    }
  }
}
