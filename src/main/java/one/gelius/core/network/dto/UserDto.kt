/*
 * Decodes a user record with kotlinx.serialization, mapping snake_case JSON keys onto properties;
 * id is the only property without a default, so only it must be present.
 */
package one.gelius.core.network.dto

/**
 * A key absent from the payload takes its default, so a missing key cannot be told apart from one
 * sent with the default value.
 */
@kotlinx.serialization.Serializable
data class UserDto(
    val id: String,
    val email: String? = null,
    val phone: String? = null,
    @kotlinx.serialization.SerialName("display_name") val displayName: String = "",
    val avatar: String? = null,
    val locale: String = "uk",
    @kotlinx.serialization.SerialName("phone_verified") val phoneVerified: Boolean = false,
    @kotlinx.serialization.SerialName("email_verified") val emailVerified: Boolean = false,
    @kotlinx.serialization.SerialName("has_password") val hasPassword: Boolean = false,
    @kotlinx.serialization.SerialName("date_joined") val dateJoined: String = "",
)
