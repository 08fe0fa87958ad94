package quavatec.serial

import kotlinx.serialization.json.Json
import quavatec.models.QuavatecPayload

/**
 * Decodes a payload's JSON; keys that the models don't name are skipped.
 */
object QuavatecSerializer {
    val json = Json { ignoreUnknownKeys = true }

    fun decode(text: String): QuavatecPayload = json.decodeFromString(QuavatecPayload.serializer(), text)
}
