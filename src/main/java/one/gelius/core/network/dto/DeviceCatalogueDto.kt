package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The catalogue entry of a bound device's model. */
@Serializable
data class DeviceCatalogueDto(
    @SerialName("product_slug") val productSlug: String = "",
    @SerialName("warranty_months") val warrantyMonths: Int = 0,
    @SerialName("image_url") val imageUrl: String? = null,
)
