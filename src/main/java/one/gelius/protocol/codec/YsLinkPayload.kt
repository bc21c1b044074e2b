package one.gelius.protocol.codec

/**
 * The TLV encoding used by variable-length payloads: one type byte, one
 * length byte, then the value.
 */
object YsLinkPayload {

    fun encode(fields: List<Tlv>): ByteArray {
        // Each field takes two header bytes plus its value, so fields of sizes 3 and 0 need 7
        // bytes.
        val out = ByteArray(fields.sumOf { 2 + it.value.size })
        var at = 0
        for (field in fields) {
            // The length is written as one byte, so a longer value would wrap and corrupt every
            // later field.
            require(field.value.size <= MAX_VALUE_SIZE) {
                "A TLV value may be at most $MAX_VALUE_SIZE bytes, not ${field.value.size}."
            }
            require(field.type in 0..0xFF) { "A TLV type is one byte." }
            out[at] = field.type.toByte()
            out[at + 1] = field.value.size.toByte()
            field.value.copyInto(out, at + 2)
            at += 2 + field.value.size
        }
        return out
    }

    fun decode(payload: ByteArray): List<Tlv> {
        val fields = ArrayList<Tlv>()
        var at = 0
        // Stops when fewer than two header bytes remain, so a dangling single byte is ignored.
        while (at + 2 <= payload.size) {
            val type = payload[at].toInt() and 0xFF
            val length = payload[at + 1].toInt() and 0xFF
            // A field whose length runs past the end is dropped along with everything after it,
            // not reported as an error.
            if (at + 2 + length > payload.size) break
            fields += Tlv(type, payload.copyOfRange(at + 2, at + 2 + length))
            at += 2 + length
        }
        return fields
    }

    /**
     * A device info request: a bare list of info type bytes, not TLV fields.
     */
    fun deviceInfoRequest(vararg infoTypes: Int): ByteArray =
        ByteArray(infoTypes.size) { infoTypes[it].toByte() }

    private const val HEADER = 2
    /**
     * The largest length one unsigned byte can express.
     */
    const val MAX_VALUE_SIZE = 0xFF
}
