/*
 * Maps frame type bytes to enum values; from returns null for unknown codes.
 */
package one.gelius.protocol.codec

/** Тип фрейма. */
enum class CommandType(val code: Byte) {
    REQUEST(0x01),
    RESPONSE(0x02),
    NOTIFY(0x03),
    ;

    companion object {
        fun from(code: Byte) = entries.find { it.code == code }
    }
}
