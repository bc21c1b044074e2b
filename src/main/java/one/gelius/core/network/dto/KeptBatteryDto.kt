package one.gelius.core.network.dto

import kotlinx.serialization.Serializable

/** The last known earbuds battery, as the cache keeps it. */
@Serializable
data class KeptBatteryDto(
    val left: BatteryReadingDto? = null,
    val right: BatteryReadingDto? = null,
    val case: BatteryReadingDto? = null,
    val overall: BatteryReadingDto? = null,
)
