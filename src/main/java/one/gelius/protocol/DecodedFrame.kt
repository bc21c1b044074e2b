package one.gelius.protocol

/** A frame decoded into its opcode and payload. */
public data class DecodedFrame(public val opcode: Int, public val payload: ByteArray) {
    /**
     * Payload is compared by content, so frames with equal opcode and bytes are equal.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is DecodedFrame && opcode == other.opcode && payload.contentEquals(other.payload)

    override fun hashCode(): Int = opcode * 31 + payload.contentHashCode()
}
