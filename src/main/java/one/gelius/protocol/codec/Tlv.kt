package one.gelius.protocol.codec

/**
 * One type-value entry of the configuration TLV data.
 *
 * Equality, hash and string form compare the value bytes by content rather than by array
 * identity.
 */
data class Tlv(val type: Int, val value: ByteArray) {
    /**
     * Without these overrides two Tlv values with equal bytes would compare unequal, since arrays
     * use identity equality.
     */
    override fun equals(other: Any?): Boolean = this === other ||
        (other is Tlv && type == other.type && value.contentEquals(other.value))

    /**
     * Uses contentHashCode so that Tlv values equal by content also share a hash code.
     */
    override fun hashCode(): Int = 31 * type + value.contentHashCode()

    override fun toString(): String = "Tlv(type=$type, value=${value.contentToString()})"
}
