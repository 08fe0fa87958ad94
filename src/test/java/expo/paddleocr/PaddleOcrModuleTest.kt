/*
 * Runs the ExpoPaddleOcr module's text recognition and document functions on PNG images drawn with
 * native graphics into the cache directory. pagePhoto draws a light quadrilateral page with the
 * corners listed in page, plus dark text and an orange stroke, on a dark background. The document
 * tests compare what they find and write against that drawing. The first test also reaches into
 * the module by reflection to check that destroying the registry releases the engine.
 */
package expo.paddleocr

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import com.brirerex.ocr.PaddleOCR
import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaddleOcrModuleTest {
  private val context = RuntimeEnvironment.getApplication()
  private val registry = ModuleRegistry(AppContext(context), ExpoModulesPackageList.getModulesList())

  // A light page (corners TL, TR, BR, BL) on a dark background, with a line of dark text and an orange pen stroke on it.
  private val page = listOf(150f to 90f, 640f to 120f, 610f to 520f, 120f to 490f)

  private fun png(name: String, width: Int, height: Int, draw: Canvas.() -> Unit): String {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).draw()
    val file = File(context.cacheDir, name)
    // PNG is lossless, so the colours checked later are the ones drawn.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
  }

  /**
   * This reads the URI's path straight from the file system, so it serves file URIs only.
   */
  private fun decode(uri: Any?) = File(Uri.parse(uri as String).path!!).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

  private fun pagePhoto() = png("page.png", 800, 600) {
    drawColor(Color.rgb(32, 36, 40))
    val path = Path().apply {
      moveTo(page[0].first, page[0].second)
      page.drop(1).forEach { (x, y) -> lineTo(x, y) }
      close()
    }
    drawPath(path, Paint().apply { color = Color.rgb(244, 241, 234) })
    drawText("Invoice 42", 220f, 220f, Paint().apply { textSize = 32f; isAntiAlias = true })
    drawLine(250f, 380f, 450f, 380f, Paint().apply { color = Color.rgb(240, 110, 40); strokeWidth = 6f })
  }

  private fun call(function: String, vararg args: Any?) = registry.call("ExpoPaddleOcr", function, args.toList(), 120_000)

  @Suppress("UNCHECKED_CAST")
  private fun quad(result: Any?) = ((result as Map<String, Any?>)["quad"] as List<Map<String, Double>>).map { it["x"]!! to it["y"]!! }

  @Test
  fun recognizeImageReadsPrintedTextAndOnDestroyReleasesTheEngine() {
    val path = png("text.png", 640, 160) {
      drawColor(Color.WHITE)
      drawText("Hello OCR 2026", 30f, 100f, Paint().apply { textSize = 48f; isAntiAlias = true; wordSpacing = 16f })
    }
    assertEquals(true, call("isAvailable").value)

    val result = call("recognizeImage", "file://$path")
    assertFalse(result.message, result.rejected)
    val value = result.value as Map<*, *>
    assertEquals("Hello OCR 2026", value["text"])
    val line = (value["lines"] as List<*>).single() as Map<*, *>
    val box = (line["box"] as List<*>).map { (it as Map<*, *>)["x"] as Double to it["y"] as Double }
    // The box must lie around the drawn text, which starts at x 30 with its baseline at y 100.
    assertTrue("$box", box.all { (x, y) -> x in 20.0..420.0 && y in 50.0..115.0 })
    // A small image is read at full size: sampleSize is 1, and the OCR size equals the source
    // size.
    assertEquals(mapOf("width" to 640, "height" to 160, "ocrWidth" to 640, "ocrHeight" to 160, "sampleSize" to 1), value["image"])

    val module = registry.get("ExpoPaddleOcr")!!.module
    fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
    // The engine is taken before destroy, since the module clears this field afterwards.
    val engine = field(module, "ocrEngine") as PaddleOCR
    registry.destroy()
    // The module's scope ends once the engine's release has run; the released engine's sessions are closed.
    runBlocking { (field(module, "moduleScope") as CoroutineScope).coroutineContext[Job]!!.join() }
    assertEquals(null, field(module, "ocrEngine"))
    // Both session fields of the released engine report closed.
    for (session in listOf("detSession", "recSession")) assertEquals(true, field(field(engine, session), "closed"))
  }

  @Test
  fun recognizeImageSamplesALargeImageAndGivesBoxesInSourcePixels() {
    val path = png("wide.png", 3000, 400) {
      drawColor(Color.WHITE)
      drawText("OCR 4096", 600f, 250f, Paint().apply { textSize = 120f; isAntiAlias = true; wordSpacing = 30f })
    }
    val value = call("recognizeImage", path).value as Map<*, *>
    assertEquals("OCR 4096", value["text"])
    // The 3000 px wide image is read at half size, 1500x200, with sampleSize 2.
    assertEquals(mapOf("width" to 3000, "height" to 400, "ocrWidth" to 1500, "ocrHeight" to 200, "sampleSize" to 2), value["image"])
    val box = (((value["lines"] as List<*>).single() as Map<*, *>)["box"] as List<*>).map { (it as Map<*, *>)["x"] as Double }
    // The boxes are mapped back to source pixels. Text drawn from x 600 gives a minimum near 600,
    // not near the 300 it has in the halved image.
    assertTrue("$box", box.min() in 560.0..620.0 && box.max() in 1000.0..1300.0)
  }

  @Test
  fun detectDocumentFindsTheLightPage() {
    val result = call("detectDocument", pagePhoto(), null)
    assertFalse(result.message, result.rejected)
    // The result reports fallback as false for this clear page.
    assertEquals(false, (result.value as Map<*, *>)["fallback"])
    quad(result.value).zip(page).forEach { (found, drawn) ->
      assertTrue("$found vs $drawn", abs(found.first - drawn.first) < 6 && abs(found.second - drawn.second) < 6)
    }
  }

  @Test
  fun processDocumentImageWritesTheFlattenedPage() {
    val result = call("processDocumentImage", pagePhoto(), mapOf("format" to "png", "mode" to "original"))
    assertFalse(result.message, result.rejected)
    val value = result.value as Map<*, *>
    val written = decode(value["uri"])
    assertEquals(value["width"], written.width)
    assertEquals(value["height"], written.height)
    // This is near the page's sides: the top edge from (150, 90) to (640, 120) is about 491 long,
    // and the left edge from (150, 90) to (120, 490) is about 401.
    assertTrue(abs(written.width - 492) < 8 && abs(written.height - 401) < 8)
    // The page fills the output: its corners are the page's light colour, not the dark background.
    for ((x, y) in listOf(3 to 3, written.width - 4 to written.height - 4)) {
      // A red value above 200 means page colour (244); the background's red is 32.
      assertTrue(Color.red(written.getPixel(x, y)) > 200)
    }
  }

  @Test
  fun cleanDocumentMarksRemovesTheColouredStrokeAndWritesTheMask() {
    val result = call("cleanDocumentMarks", pagePhoto(), mapOf("includeMask" to true, "format" to "png", "mode" to "original"))
    assertFalse(result.message, result.rejected)
    val value = result.value as Map<*, *>
    // Some pixels were marked as removed, and the mask was written to a file that is not empty.
    assertTrue((value["removedMaskCoverage"] as Double) > 0.0)
    assertTrue(File(Uri.parse(value["maskUri"] as String).path!!).length() > 0)
    val cleaned = decode(value["uri"])
    // The stroke crossed the page's middle column at about 0.69 of its height.
    for (y in (cleaned.height * 0.6).toInt()..(cleaned.height * 0.8).toInt()) {
      val pixel = cleaned.getPixel(cleaned.width / 2, y)
      // In the orange, red is far above green (240 against 110). After cleaning, red minus green
      // stays under 30 all down this band of the column.
      assertTrue("$y: ${Integer.toHexString(pixel)}", Color.red(pixel) - Color.green(pixel) < 30)
    }
  }

  @Test
  fun missingUnsupportedAndUndecodableImagesAreRejected() {
    val missing = File(context.cacheDir, "missing.png").path
    assertEquals("$missing (No such file or directory)", call("recognizeImage", missing).message)
    assertEquals("$missing (No such file or directory)", call("detectDocument", "file://$missing", null).message)
    assertEquals(
      "Only local file and content image URIs are supported",
      call("processDocumentImage", "https://example.invalid/a.png", null).message
    )
    val notImage = File(context.cacheDir, "note.png").apply { writeText("not an image") }.path
    // The file exists but does not hold an image, so decoding fails.
    assertEquals("Unable to decode image", call("recognizeImage", notImage).message)
    assertEquals("Unable to decode image", call("cleanDocumentMarks", notImage, null).message)
  }
}
