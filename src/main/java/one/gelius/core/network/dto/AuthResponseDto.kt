package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer to every sign-in call: the token pair, the installation and the account. */
@Serializable
data class AuthResponseDto(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("expires_in") val expiresIn: Long,
    @SerialName("installation_id") val installationId: String? = null,
    val user: UserDto,
    val created: Boolean = false,
    @SerialName("next_steps") val nextSteps: List<String> = emptyList(),
)
