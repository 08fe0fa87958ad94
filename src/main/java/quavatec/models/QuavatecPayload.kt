/*
 * Holds one serializable payload with a required version, optional collapsed and expanded nodes,
 * variant nodes keyed by name, shared style and element lists, and two optional strings. Each node
 * field goes through QuavatecNodeSerializer and styles go through ItemListSerializer, each under
 * the key its SerialName gives.
 */
package quavatec.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serial.ItemListSerializer
import quavatec.serial.QuavatecNodeSerializer

/**
 * The serial name is set explicitly and equals the class's full name, so changing it changes the
 * name the serializer reports.
 */
@Serializable
@SerialName("quavatec.models.QuavatecPayload")
data class QuavatecPayload(
    @SerialName("v") val version: Int,
    @Serializable(with = QuavatecNodeSerializer::class)
    @SerialName("collapsed") val collapsed: QuavatecNode? = null,
    @Serializable(with = QuavatecNodeSerializer::class)
    @SerialName("expanded") val expanded: QuavatecNode? = null,
    @SerialName("variants") val variants: Map<String, @Serializable(with = QuavatecNodeSerializer::class) QuavatecNode>? = null,
    @Serializable(with = ItemListSerializer::class)
    @SerialName("s") val sharedStyles: List<Any?>? = null,
    @SerialName("e") val sharedElements: List<@Serializable(with = QuavatecNodeSerializer::class) QuavatecNode>? = null,
    @SerialName("smallIcon") val smallIcon: String? = null,
    @SerialName("channelId") val channelId: String? = null
) {
    /**
     * Shared styles and shared elements print under their serial keys s and e; the other fields
     * print under their property names.
     */
    override fun toString() =
        "QuavatecPayload(v=$version, collapsed=$collapsed, expanded=$expanded, variants=$variants, s=$sharedStyles, e=$sharedElements, smallIcon=$smallIcon, channelId=$channelId)"
}
