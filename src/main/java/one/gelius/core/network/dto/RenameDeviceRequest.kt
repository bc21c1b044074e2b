package one.gelius.core.network.dto

import kotlinx.serialization.Serializable

/** Body of PATCH /api/v1/devices/{id}. */
@Serializable
data class RenameDeviceRequest(
    val name: String,
)
