package one.gelius.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** OTA capability a device advertises: the transport method plus chunk sizing. */
@Serializable
data class OtaSpec(
    /** Transport discriminator (device's own slug). */
    val method: String,
    /** Bytes per streamed chunk. */
    @SerialName("chunk_size") val chunkSize: Int,
)
