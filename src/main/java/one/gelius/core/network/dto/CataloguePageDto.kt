package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of the catalogue; [nextPage] is null on the last one. */
@Serializable
data class CataloguePageDto(
    val results: List<CatalogueItemDto> = emptyList(),
    @SerialName("next_page") val nextPage: Int? = null,
)
