/*
 * Checks the ExpoJieba module through the Expo module registry. init must succeed first. After it,
 * cut, tag and cutForSearch split sample Chinese sentences, and addWord extends the dictionary for
 * later cuts. The last test makes init fail by putting a dangling link where a dictionary file
 * goes, then shows that a later init copies the file again.
 */
package expo.modules.jieba

import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ExpoJiebaModuleTest {
  private val context = RuntimeEnvironment.getApplication()
  private val registry = ModuleRegistry(AppContext(context), ExpoModulesPackageList.getModulesList())

  private fun call(function: String, vararg args: Any?) = registry.call("ExpoJieba", function, args.toList()).value

  @Test
  fun initLoadsTheDictionariesAndSegmentsAndTags() {
    assertEquals(true, call("init"))
    assertEquals(true, call("isReady"))
    // The boolean argument is true here; the next test shows that false leaves unknown words split
    // into single characters.
    assertEquals(listOf("我", "来到", "北京", "清华大学"), call("cut", "我来到北京清华大学", true))
    assertEquals(
      listOf(listOf("我", "r"), listOf("来到", "v"), listOf("北京", "ns"), listOf("清华大学", "nt")),
      call("tag", "我来到北京清华大学")
    )
    // Search mode also lists the shorter words inside long ones, such as each part of the longest
    // word here.
    assertEquals(
      listOf("小明", "硕士", "毕业", "于", "中国", "科学", "学院", "科学院", "中国科学院", "计算", "计算所"),
      call("cutForSearch", "小明硕士毕业于中国科学院计算所")
    )
  }

  @Test
  fun hmmFindsUnknownWordsAndAddWordChangesLaterCuts() {
    assertEquals(true, call("init"))
    // With false, the unknown word stays as single characters; with no second argument, those
    // characters are joined.
    assertEquals(listOf("他", "来到", "了", "网易", "杭", "研", "大厦"), call("cut", "他来到了网易杭研大厦", false))
    assertEquals(listOf("他", "来到", "了", "网易", "杭研", "大厦"), call("cut", "他来到了网易杭研大厦"))
    assertEquals(true, call("addWord", "杭研大厦"))
    // After addWord, the added word is kept whole in later cuts.
    assertEquals(listOf("他", "来到", "了", "网易", "杭研大厦"), call("cut", "他来到了网易杭研大厦"))
  }

  @Test
  fun initResolvesFalseWhenADictionaryCannotBeCopiedAndCopiesItAgainNextTime() {
    // A link into a missing folder in the model's place: its copy fails, and so does init.
    val model = File(context.filesDir, "jieba_dict").apply { mkdirs() }.resolve("hmm_model.utf8").toPath()
    // The link points into a folder that does not exist, so copying to this place fails.
    Files.createSymbolicLink(model, model.resolveSibling("missing/hmm_model.utf8"))
    assertEquals(false, call("init"))
    // Removing the link lets the next init copy the file normally.
    Files.delete(model)
    assertEquals(true, call("init"))
  }
}
