package app.dalvator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PopupPlacementTest {
  private val placer = PopupPlacer.INSTANCE

  private fun place(anchor: AnchorBounds, visibleBottom: Int? = null) =
    placer.computePlacement(1000, 2000, 100, visibleBottom, anchor, 300, 300, 8, 8, 400)

  @Test
  fun popupSitsAboveItsAnchorElseBelowWithoutCoveringIt() {
    val anchor = AnchorBounds(400, 600, 600, 640)
    // Ends a gap above the anchor's top (592), centred on the anchor.
    assertEquals(DalvaTorSuggestionPanelLayout(350, 292, 400, 300, DalvaTorPlacement.ABOVE), place(anchor))

    // No room above: starts a gap below the anchor's bottom (the box picker's call, visibleBottom left out).
    val below = PopupPlacer.computePlacementDefault(placer, 1000, 2000, 100, 5, AnchorBounds(0, 0, 4, 40), 300, 300, 8, 8, 400, 8, null)
    assertEquals(DalvaTorSuggestionPanelLayout(8, 48, 400, 300, DalvaTorPlacement.BELOW), below)

    // No room on either side (the visible bottom is the anchor's own bottom).
    assertNull(place(AnchorBounds(0, 0, 4, 40), visibleBottom = 40))
  }

  @Test
  fun windowGeometryPrefersTheLargerMeasureAndSnapsToTheNearerEdge() {
    val geometry = PopupGeometry.INSTANCE
    assertEquals(WindowSize(1080, 2400), geometry.computeSize(1080, 2200, 1080, 2400))
    assertEquals(WindowSize(1080, 2200), geometry.computeSize(1080, 2200, 1000, 2400))
    assertEquals(WindowSize(0, 0), geometry.computeSize(-1, -1, null, null))

    assertEquals(16, geometry.clampHorizontal(-50, 1080, 100, 16))
    assertEquals(964, geometry.clampVertical(2000, 1080, 100, 16))
    assertTrue(geometry.isInLeftHalf(100, 50, 400))
    assertFalse(geometry.isInLeftHalf(200, 50, 400))
    assertEquals(16, geometry.dockedPosition(true, 1080, 100, 16))
    assertEquals(964, geometry.dockedPosition(false, 1080, 100, 16))
  }
}
