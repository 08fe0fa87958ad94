package quavatec.serial

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import quavatec.models.QuavatecNode

/**
 * A node in JSON: a string, an array of nodes, {"$r": index} or an element object.
 */
object QuavatecNodeSerializer : KSerializer<QuavatecNode> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): QuavatecNode {
        val json = decoder as JsonDecoder
        return QuavatecNodeJson.jsonToNode(json.decodeJsonElement(), json.json)
    }

    override fun serialize(encoder: Encoder, value: QuavatecNode) {
        val json = encoder as JsonEncoder
        json.encodeJsonElement(QuavatecNodeJson.encodeQuavatecNode(json.json, value))
    }
}
