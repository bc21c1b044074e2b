/*
 * Holds one decoded frame's header fields and payload as a value, and compares, hashes and prints
 * the payload by its bytes, so two frames with equal contents are equal.
 */
package one.gelius.protocol.codec

/**
 * A decoded frame. [isComplete] is true when it is not a fragment of a larger
 * message.
 */
data class YsLinkFrame(
    val commandId: Int,
    val type: CommandType,
    val sequence: Int,
    val fragmentCount: Int,
    val fragmentIndex: Int,
    val payload: ByteArray,
) {
    /**
     * A count of zero or one both mean a whole message; only a count of two or more marks a
     * fragment.
     */
    val isComplete: Boolean get() = fragmentCount <= 1

    /**
     * Arrays compare by identity by default, so the payload uses contentEquals, and hashCode must
     * match it with contentHashCode.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is YsLinkFrame && commandId == other.commandId &&
            type == other.type && sequence == other.sequence &&
            fragmentCount == other.fragmentCount &&
            fragmentIndex == other.fragmentIndex &&
            payload.contentEquals(other.payload)

    override fun hashCode(): Int {
        var result = commandId
        result = result * 31 + type.hashCode()
        result = result * 31 + sequence
        result = result * 31 + fragmentCount
        result = result * 31 + fragmentIndex
        result = result * 31 + payload.contentHashCode()
        return result
    }

    override fun toString(): String =
        "YsLinkFrame(commandId=$commandId, type=$type, sequence=$sequence, " +
            "fragmentCount=$fragmentCount, fragmentIndex=$fragmentIndex, " +
            "payload=${payload.contentToString()})"
}
