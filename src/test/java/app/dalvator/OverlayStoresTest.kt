package app.dalvator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OverlayStoresTest {
  private val context = RuntimeEnvironment.getApplication()

  @Test
  fun boxListFromJsIsStoredNormalisedAndTheSelectionKeptValid() {
    val longId = "x".repeat(120)
    BoxStore.INSTANCE.saveSnapshot(
      context,
      """{"boxes":[{"id":" b1 ","name":" Work ","color":"#abc","depth":9},
        {"id":"111111","name":"Old inbox","color":"#000000"},{"id":"","name":"no id"},
        {"id":"$longId","name":"${"n".repeat(50)}","color":"#00FF00","depth":-2}]}""",
    )
    val boxes = BoxStore.INSTANCE.loadState(context).boxes
    assertEquals(
      listOf(
        DalvaTorBoxItem("111111", "Inbox", "#A8A29E", 0),
        DalvaTorBoxItem("b1", "Work", "#A8A29E", 4),
        DalvaTorBoxItem("x".repeat(96), "n".repeat(40), "#00FF00", 0),
      ),
      boxes,
    )

    BoxStore.INSTANCE.setSelectedBox(context, " b1")
    assertEquals("b1", BoxStore.INSTANCE.getSelectedBoxId(context))
    BoxStore.INSTANCE.setSelectedBox(context, "unknown")
    assertEquals("", BoxStore.INSTANCE.getSelectedBoxId(context))

    // A new list without the selected box sends the selection back to the inbox.
    BoxStore.INSTANCE.setSelectedBox(context, "b1")
    BoxStore.INSTANCE.saveSnapshot(context, """{"boxes":[{"id":"b2","name":"Home"}]}""")
    assertEquals("111111", BoxStore.INSTANCE.loadState(context).selectedBoxId)

    val picked = BoxSelection.withSelectedBox(BoxStore.INSTANCE.loadState(context), "b2")
    assertEquals("Home", BoxSelection.selectedBox(picked).name)
    assertEquals("111111", BoxSelection.withSelectedBox(picked, "gone").selectedBoxId)
  }

  @Test
  fun boxListIsCutAtEightyAndBadJsonGivesTheInboxAlone() {
    val many = (1..100).joinToString(",") { """{"id":"b$it","name":"B$it"}""" }
    BoxStore.INSTANCE.saveSnapshot(context, """{"boxes":[$many]}""")
    val ids = BoxStore.INSTANCE.loadState(context).boxes.map { it.id }
    assertEquals(80, ids.size)
    assertEquals(listOf("111111", "b1"), ids.take(2))

    context.getSharedPreferences("dinox_floating_note_overlay", 0).edit().putString("box_snapshot_json", "{oops").commit()
    assertEquals(listOf("111111"), BoxStore.INSTANCE.loadState(context).boxes.map { it.id })
  }

  @Test
  fun tagListIsReadBackTrimmedAndWithoutRepeats() {
    val store = DalvaTorTagSnapshotStore.INSTANCE
    store.saveTagSnapshot(context, """{"version":3,"updatedAt":"t","tags":[" a","a","b ","  ",7]}""")
    assertEquals(TagSnapshot(3, "t", listOf("a", "b", "7")), store.loadTagSnapshot(context))

    store.saveTagSnapshot(context, "not json")
    assertEquals(TagSnapshot(1, "", emptyList()), store.loadTagSnapshot(context))
  }

  @Test
  fun visibleMenuActionsAreKnownIdsInOrderElseAllThree() {
    val store = ActionVisibilityStore.INSTANCE
    assertEquals(listOf("note", "record", "clip"), store.getVisibleActions(context))
    store.setVisibleActions(context, listOf(" clip", "note", "clip", "x"))
    assertEquals(listOf("clip", "note"), store.getVisibleActions(context))
    store.setVisibleActions(context, listOf("x"))
    assertEquals(listOf("note", "record", "clip"), store.getVisibleActions(context))
  }

  @Test
  fun anchorIsSavedAndLoadedWithItsFractionClamped() {
    val store = DalvaTorAnchorStore.INSTANCE
    assertNull(store.loadAnchor(context))
    store.saveAnchor(context, DalvaTorAnchor(false, 420, 1.5f))
    assertEquals(DalvaTorAnchor(false, 420, 1.0f), store.loadAnchor(context))

    // Older saves carry only anchor_x for the side.
    context.getSharedPreferences("dinox_floating_note_overlay", 0).edit()
      .remove("anchor_dock_left").remove("anchor_y_fraction").putInt("anchor_x", 0).commit()
    assertEquals(DalvaTorAnchor(true, 420, null), store.loadAnchor(context))
  }
}
