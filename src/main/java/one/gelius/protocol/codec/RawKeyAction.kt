package one.gelius.protocol.codec

/**
 * What a button does, expressed on the wire as the raw three-byte triple the device stores.
 */
data class RawKeyAction(val p1: Int, val p2: Int, val p3: Int) {
    /**
     * Values are checked here so toBytes can narrow each one to a byte without losing data.
     */
    init {
        require(p1 in BYTE_RANGE && p2 in BYTE_RANGE && p3 in BYTE_RANGE) {
            "Each of the three bytes must be 0..255, was $p1, $p2, $p3."
        }
    }

    /**
     * Values 128..255 become negative Byte values, but the bit pattern on the wire is unchanged.
     */
    internal fun toBytes(): ByteArray = byteArrayOf(p1.toByte(), p2.toByte(), p3.toByte())

    private companion object {
        val BYTE_RANGE = 0..255
    }
}
