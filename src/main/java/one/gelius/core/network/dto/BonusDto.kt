package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The bonus balance. */
@Serializable
data class BonusDto(
    val balance: Int,
    @SerialName("updated_at") val updatedAt: String = "",
)
