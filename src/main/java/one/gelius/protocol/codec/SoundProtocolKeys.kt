package one.gelius.protocol.codec

import one.gelius.protocol.DecodedFrame

/**
 * The key-mapping commands of the `sound_protocol_3936` command space, in their raw form. The
 * triples only mean something inside this protocol, so this object does not interpret them; it
 * only puts them on the wire and takes them off it.
 */
object SoundProtocolKeys {
    /** Writes one key-function triple. */
    const val SET_KEY_FUNCTION = 0xA4F1

    /** Resets the key functions. */
    const val RESET_KEY_FUNCTIONS = 0xA4F2

    /** The device's frame carrying a key-function triple. */
    const val KEY_ACTION_RESPONSE = 0xA4F3

    /**
     * The reply must be exactly one triple; a shorter or longer payload gives null rather than a
     * partial action.
     */
    private const val TRIPLE_SIZE = 3

    /** The write frame for [action]; the caller brings the connection it travels over. */
    fun setKeyFunction(codec: SoundProtocolCodec, action: RawKeyAction): ByteArray = codec.frame(SET_KEY_FUNCTION, action.toBytes())

    /** The reset frame. */
    fun resetKeyFunctions(codec: SoundProtocolCodec): ByteArray = codec.frame(RESET_KEY_FUNCTIONS)

    /**
     * The action in [frame], or `null` when [frame] is not a [KEY_ACTION_RESPONSE] carrying
     * exactly three bytes.
     */
    fun keyActionOf(frame: DecodedFrame): RawKeyAction? {
        // Opcode is checked first, so any other response yields null whatever its payload.
        if (frame.opcode != KEY_ACTION_RESPONSE) return null
        if (frame.payload.size != TRIPLE_SIZE) return null
        return RawKeyAction(
            p1 = frame.payload[0].toInt() and BYTE_MASK,
            p2 = frame.payload[1].toInt() and BYTE_MASK,
            p3 = frame.payload[2].toInt() and BYTE_MASK,
        )
    }

    private const val BYTE_MASK = 0xFF
}
