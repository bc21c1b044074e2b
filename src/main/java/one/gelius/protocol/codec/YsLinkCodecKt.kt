@file:JvmName("YsLinkCodecKt")

package one.gelius.protocol.codec

/**
 * Writes the low 16 bits big-endian. Higher bits of value are dropped.
 */
internal fun ByteArray.putShort(at: Int, value: Int) {
    this[at] = ((value shr 8) and 0xFF).toByte()
    this[at + 1] = (value and 0xFF).toByte()
}

/**
 * Reads two bytes big-endian as an unsigned value in 0..65535.
 */
internal fun ByteArray.shortAt(at: Int): Int =
    ((this[at].toInt() and 0xFF) shl 8) or (this[at + 1].toInt() and 0xFF)
