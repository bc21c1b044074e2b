package one.gelius.protocol

/**
 * A binary protocol family; turns commands and argument maps into frames and
 * frames back into decoded values.
 */
interface ProtocolCodec {
    /** The family slug this codec implements. */
    val family: String

    /**
     * Encode arguments for a command into a frame.
     */
    fun encode(command: CommandSpec, args: Map<String, ArgValue>): Result<Any>

    /**
     * Decode a frame into a DecodedFrame value.
     */
    fun decode(frame: ByteArray): DecodedFrame?
}
