/*
 * Parses a manufacturer payload of exactly 27 bytes into two big-endian ids (bytes 0-1 and 2-3), a
 * flags byte (4), a masked six-byte address (5-10) and a name (11-26); parse returns null for any
 * other size.
 */
package one.gelius.protocol.codec

/**
 * Разбор manufacturer-data BLE-объявления наушников.
 *
 * Company ID 47138 (0xB822). Адрес хранится побайтно с XOR-маской 0xAD.
 */
data class EarbudsBeacon(
    val brandId: Int,
    val productId: Int,
    val flags: Int,
    val address: String,
    val name: String,
) {
    companion object {
        const val MANUFACTURER_ID = 47138

        const val PAYLOAD_SIZE = 27
        private const val ADDRESS_AT = 5
        private const val ADDRESS_SIZE = 6
        private const val NAME_AT = 11
        private const val ADDRESS_MASK = 0xAD

        fun parse(manufacturerData: ByteArray): EarbudsBeacon? {
            if (manufacturerData.size != PAYLOAD_SIZE) return null

            // Each address byte is XORed with the mask and printed as two uppercase hex digits
            // joined by colons, e.g. a stored 0xAD becomes 00.
            val address = (0 until ADDRESS_SIZE).joinToString(":") { i ->
                ((manufacturerData[ADDRESS_AT + i].toInt() and 0xFF) xor ADDRESS_MASK)
                    .toString(16).padStart(2, '0').uppercase()
            }

            return EarbudsBeacon(
                brandId = beInt(manufacturerData, 0),
                productId = beInt(manufacturerData, 2),
                flags = manufacturerData[4].toInt() and 0xFF,
                address = address,
                name = latin1(manufacturerData, NAME_AT, PAYLOAD_SIZE).trimEnd('\u0000').trim(),
            )
        }

        /**
         * Reads two bytes as an unsigned big-endian value, e.g. 0x12 0x34 gives 4660.
         */
        private fun beInt(bytes: ByteArray, at: Int): Int =
            ((bytes[at].toInt() and 0xFF) shl 8) or (bytes[at + 1].toInt() and 0xFF)

        /**
         * Maps each byte from index from up to the exclusive until to the char with the same code,
         * ISO-8859-1 style.
         */
        private fun latin1(bytes: ByteArray, from: Int, until: Int): String {
            val out = StringBuilder()
            for (i in from until until) out.append((bytes[i].toInt() and 0xFF).toChar())
            return out.toString()
        }
    }
}
