/*
 * Holds one serializable element: an int type, an optional label, a nested content node and a prop
 * map. They are written under the short keys t, i, c and p, with custom serializers for content
 * and props.
 */
package quavatec.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serial.PropsSerializer
import quavatec.serial.QuavatecNodeSerializer

@Serializable
@SerialName("quavatec.models.QuavatecElement")
data class QuavatecElement(
    @SerialName("t") val type: Int,
    @SerialName("i") val label: String? = null,
    @Serializable(with = QuavatecNodeSerializer::class)
    @SerialName("c") val content: QuavatecNode? = null,
    @Serializable(with = PropsSerializer::class)
    @SerialName("p") val props: Map<String, Any?>? = null
) {
    override fun toString() = "QuavatecElement(t=$type, i=$label, c=$content, p=$props)"
}
