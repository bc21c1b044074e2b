package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A Bluetooth beacon id that a catalogue product advertises. */
@Serializable
data class BeaconDto(
    @SerialName("brand_id") val brandId: Int,
    @SerialName("product_id") val productId: Int,
)
