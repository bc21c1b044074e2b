package one.gelius.protocol.codec

/**
 * Reassembles frames from a byte stream. Bytes that do not begin a frame are
 * skipped rather than poisoning the buffer.
 */
class YsLinkStream(private val codec: YsLinkCodec = YsLinkCodec()) {

    /**
     * Holds only bytes not yet consumed; every successful frame is cut from the front.
     */
    private var buffer = ByteArray(0)

    /** Bytes waiting for more input to complete a frame. */
    val pending: Int get() = buffer.size

    /** Appends [chunk] and returns every frame now complete. */
    fun feed(chunk: ByteArray): List<YsLinkFrame> {
        buffer = buffer + chunk
        val frames = ArrayList<YsLinkFrame>()

        while (true) {
            // Resynchronise: drop bytes until a marker could start a frame.
            val start = buffer.indexOfMarker()
            if (start < 0) {
                buffer = ByteArray(0)
                break
            }
            // Leading bytes before the first marker can never start a frame and are discarded.
            if (start > 0) buffer = buffer.copyOfRange(start, buffer.size)

            // 9 header bytes: marker..payloadLengthLow, inclusive
            if (buffer.size < 9) break   // wait for more

            val payloadLen = payloadLength(buffer)
            // header, payload, then two trailing bytes
            val frameLen = payloadLen + 9 + 2

            // A 16-bit length can claim up to 65546 bytes; without this cap the loop would wait
            // forever on a corrupt length.
            if (frameLen > MAX_FRAME) {
                // Absurd length: this is noise, not a frame. Skip one byte and
                // rescan instead of stalling on it forever.
                buffer = buffer.copyOfRange(1, buffer.size)
                continue
            }
            if (buffer.size < frameLen) break         // wait for more

            val candidate = buffer.copyOfRange(0, frameLen)
            // A candidate that fails to decode loses only its marker byte, so a real frame
            // beginning inside it is still found on rescan.
            val frame = codec.read(candidate)
            if (frame == null) {
                // Not a valid frame: skip this marker and rescan.
                buffer = buffer.copyOfRange(1, buffer.size)
                continue
            }
            frames += frame
            buffer = buffer.copyOfRange(frameLen, buffer.size)
        }
        // Caps memory when a partial frame never completes; those pending bytes are lost.
        if (buffer.size > MAX_FRAME) {
            buffer = ByteArray(0)
        }
        return frames
    }

    /**
     * Drops any partial frame, for use when the link restarts.
     */
    fun reset() {
        buffer = ByteArray(0)
    }

    private fun ByteArray.indexOfMarker(): Int = indexOfFirst { it == MARKER }

    // Payload length is big-endian at offsets 7 and 8.
    private fun payloadLength(bytes: ByteArray): Int =
        ((bytes[7].toInt() and 0xFF) shl 8) or
            (bytes[8].toInt() and 0xFF)

    private companion object {
        const val MARKER: Byte = 0xFE.toByte()
        const val MAX_FRAME = 4096         // longest frame accepted
    }
}
