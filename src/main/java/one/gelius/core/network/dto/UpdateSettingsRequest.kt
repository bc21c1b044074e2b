package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Body of PUT /api/v1/devices/{id}/settings. */
@Serializable
data class UpdateSettingsRequest(
    val values: Map<String, JsonElement>,
    @SerialName("expected_revision") val expectedRevision: Int?,
)
