package one.gelius.core.network.dto

import kotlinx.serialization.Serializable

/** One battery reading. */
@Serializable
data class BatteryReadingDto(
    val percent: Int,
    val charging: Boolean = false,
)
