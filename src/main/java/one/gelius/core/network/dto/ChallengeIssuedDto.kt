package one.gelius.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A code was sent: where to (masked) and when another may be asked for. */
@Serializable
data class ChallengeIssuedDto(
    val destination: String,
    @SerialName("expires_at") val expiresAt: String = "",
    @SerialName("resend_after_seconds") val resendAfterSeconds: Int = 0,
)
