/*
 * Converts the payload's shared list between JSON and plain Kotlin values by way of a JsonElement.
 * Decoding reads the whole element and hands it to QuavatecNodeJson, and encoding asks
 * QuavatecNodeJson to build the element again; both directions cast to the JSON decoder or
 * encoder.
 */
package serial

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import quavatec.serial.QuavatecNodeJson

/**
 * The payload's shared list ("s") as plain values.
 */
object ItemListSerializer : KSerializer<List<Any?>> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): List<Any?> =
        QuavatecNodeJson.jsonElementToValue((decoder as JsonDecoder).decodeJsonElement()) as List<Any?>

    override fun serialize(encoder: Encoder, value: List<Any?>) {
        val json = encoder as JsonEncoder
        json.encodeJsonElement(QuavatecNodeJson.encodeDynamic(json.json, value))
    }
}
