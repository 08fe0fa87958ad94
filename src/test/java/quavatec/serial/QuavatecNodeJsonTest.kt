/*
 * Tests payload decoding into QuavatecNode trees with short prop keys expanded, a round trip
 * through encoding and jsonToNode, dynamic value encoding, the shapes that are rejected, and how
 * props holding references, lists or maps resolve against a shared element list.
 */
package quavatec.serial

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import quavatec.models.QuavatecElement
import quavatec.models.QuavatecNode
import quavatec.models.resolveProp
import quavatec.models.resolveValue

class QuavatecNodeJsonTest {
  private val json = QuavatecSerializer.json

  @Test
  fun decodesNodesPropsAndSharedListsAndEncodesThemBack() {
    // The unknown top-level key "extra" is ignored. {"$r":1} stays a Ref, a bare string becomes
    // Text, and a t/i/p object becomes an Element whose halig, cols and pad props are expanded to
    // full names.
    val payload = QuavatecSerializer.decode(
      """{"v":2,"collapsed":[{"${'$'}r":1},"hi",{"t":3,"i":"x","p":{"halig":"end","cols":2,"pad":1.5}}],"s":[{"a":true},null,7],"extra":1}""",
    )
    val element = QuavatecElement(3, "x", null, mapOf("horizontalAlignment" to "end", "columns" to 2, "padding" to 1.5))
    val node = QuavatecNode.Array(listOf(QuavatecNode.Ref(1), QuavatecNode.Text("hi"), QuavatecNode.Element(element)))
    assertEquals(node, payload.collapsed)
    assertEquals(listOf(mapOf("a" to true), null, 7), payload.sharedStyles)
    assertEquals(node, QuavatecNodeJson.jsonToNode(QuavatecNodeJson.encodeQuavatecNode(json, node), json))
    assertEquals(JsonPrimitive(3L), QuavatecNodeJson.encodeDynamic(json, mapOf("n" to 3L)).jsonObject["n"])
  }

  @Test
  fun rejectsShapesThatAreNoNode() {
    // Each call must throw: for a bare number, a reference whose index is a string, an object with
    // only an unknown key, and a map with a non-string key.
    assertThrows(SerializationException::class.java) { QuavatecNodeJson.jsonToNode(JsonPrimitive(1), json) }
    assertThrows(SerializationException::class.java) { QuavatecNodeJson.jsonToNode(Json.parseToJsonElement("""{"${'$'}r":"a"}"""), json) }
    assertThrows(SerializationException::class.java) { QuavatecNodeJson.jsonToNode(Json.parseToJsonElement("""{"x":1}"""), json) }
    assertThrows(SerializationException::class.java) { QuavatecNodeJson.encodeDynamic(json, mapOf(1 to 2)) }
  }

  @Test
  fun resolvesPropsToNodes() {
    val sharedElements = listOf(QuavatecNode.Text("a0"))
    val element = QuavatecElement(0, props = mapOf("r" to mapOf("${'$'}r" to 0), "l" to listOf(1, null, mapOf("t" to 2, "c" to "in")), "m" to mapOf("x" to 1)))
    // A {"$r":0} map resolves to shared element 0. A list resolves item by item, with numbers
    // becoming Text and t/c maps becoming Elements. A plain map gives null, and so does a
    // reference past the end of the shared list.
    assertEquals(QuavatecNode.Text("a0"), element.resolveProp("r", null, sharedElements))
    assertEquals(
      QuavatecNode.Array(listOf(QuavatecNode.Text("1"), QuavatecNode.Element(QuavatecElement(2, content = QuavatecNode.Text("in"))))),
      element.resolveProp("l", null, sharedElements),
    )
    assertNull(element.resolveProp("m", null, sharedElements))
    assertNull(resolveValue(mapOf("${'$'}r" to 5), null, sharedElements))
  }
}
