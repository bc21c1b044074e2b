package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A promo code; [validUntil] is null when it has no expiry. */
@Serializable
data class PromoCodeDto(
    val id: String,
    val code: String,
    val title: String,
    val description: String = "",
    @SerialName("value_label") val valueLabel: String = "",
    @SerialName("valid_until") val validUntil: String? = null,
)
