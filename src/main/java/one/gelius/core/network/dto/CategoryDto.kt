package one.gelius.core.network.dto

import kotlinx.serialization.Serializable

/** A catalogue category. */
@Serializable
data class CategoryDto(
    val slug: String,
    val name: String,
    val icon: String = "",
)
