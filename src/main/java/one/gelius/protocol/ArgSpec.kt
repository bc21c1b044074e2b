package one.gelius.protocol

import kotlinx.serialization.Serializable

/** One field of a command's payload. */
@Serializable
data class ArgSpec(val name: String, val type: ArgType)
