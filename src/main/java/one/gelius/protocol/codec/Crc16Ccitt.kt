/*
 * Computes a 16-bit CRC over the first length bytes, bit by bit, most significant bit first.
 */
package one.gelius.protocol.codec

/**
 * CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF).
 */
object Crc16Ccitt {
    fun of(data: ByteArray, length: Int = data.size): Int {
        var crc = 0xFFFF
        for (i in 0 until length) {
            crc = crc xor ((data[i].toInt() and 0xFF) shl 8)
            // Masking after each shift keeps crc in 0..0xFFFF.
            repeat(8) { crc = if (crc and 0x8000 != 0) ((crc shl 1) xor 0x1021) and 0xFFFF else (crc shl 1) and 0xFFFF }
        }
        return crc
    }
}
