package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One catalogue product. */
@Serializable
data class CatalogueItemDto(
    val key: String,
    val name: String,
    @SerialName("image_url") val imageUrl: String = "",
    @SerialName("product_slug") val productSlug: String = "",
    @SerialName("model_code") val modelCode: String = "",
    val app: String = "",
    @SerialName("pairing_hint") val pairingHint: String = "",
    val category: String = "",
    val beacons: List<BeaconDto> = emptyList(),
    @SerialName("name_markers") val nameMarkers: List<String> = emptyList(),
)
