/*
 * Reads an element's props as a JSON object converted by QuavatecNodeJson into a map, then expands
 * each short key to the full name that the renderer reads. Encoding goes back through
 * QuavatecNodeJson with a JSON encoder.
 */
package serial

import app.style.ShortPropertyNames
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import quavatec.serial.QuavatecNodeJson

/**
 * An element's props: a JSON object whose short keys are expanded to the full names that the
 * renderer reads.
 */
object PropsSerializer : KSerializer<Map<String, Any?>> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): Map<String, Any?> =
        QuavatecNodeJson.jsonObjectToMap((decoder as JsonDecoder).decodeJsonElement())
            .mapKeys { ShortPropertyNames.INSTANCE.expand(it.key) }

    override fun serialize(encoder: Encoder, value: Map<String, Any?>) {
        val json = encoder as JsonEncoder
        // The map's keys are written as they stand in the map.
        json.encodeJsonElement(QuavatecNodeJson.encodeDynamic(json.json, value))
    }
}
