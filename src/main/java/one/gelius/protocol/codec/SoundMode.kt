package one.gelius.protocol.codec

/**
 * The sound modes the protocol exposes, with the value each one has on the wire.
 */
enum class SoundMode(val protocolValue: Int) {
    /**
     * These numbers are the wire values, so reordering entries is fine but changing a number
     * changes what is sent.
     */
    OFF(0),
    NOISE_CANCELLING(1),
    TRANSPARENCY(2),
    ;

    companion object {
        /** Resolves a device-reported value, or `null` for one that is not defined here. */
        fun from(value: Int): SoundMode? = entries.firstOrNull { it.protocolValue == value }
    }
}
