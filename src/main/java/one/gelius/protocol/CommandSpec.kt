package one.gelius.protocol

import kotlinx.serialization.Serializable

/** A command in the mapping: opcode + the shape of its arguments. */
@Serializable
public data class CommandSpec(
    public val opcode: Int,
    public val args: List<ArgSpec> = emptyList(),
)
