/*
 * Encodes commands into a short checksummed frame and decodes such frames back. A frame is one
 * opcode byte, one payload-length byte, the payload, and then one XOR checksum byte. encode walks
 * the command's declared argument list in order, turns each supplied value into bytes through
 * encodeArg and intArg, and appends the results. decode checks only size, declared length and
 * checksum, then returns the opcode and the raw payload without parsing arguments. Both directions
 * use the same checksum function.
 */
package one.gelius.protocol.codec

import one.gelius.protocol.ArgType
import one.gelius.protocol.ArgValue
import one.gelius.protocol.CommandSpec
import one.gelius.protocol.DecodedFrame
import one.gelius.protocol.ProtocolCodec
import one.gelius.protocol.ProtocolError

class TlvCodec(
    override val family: String = FAMILY,
) : ProtocolCodec {

    override fun encode(command: CommandSpec, args: Map<String, ArgValue>): Result<ByteArray> {
        val payload = mutableListOf<Byte>()
        // Arguments are written in the order command.args declares them, and entries in args that
        // no spec names are ignored. The first missing or rejected argument stops encoding,
        // because the return inside the inline fold leaves encode itself.
        for (spec in command.args) {
            val value = args[spec.name]
                ?: return Result.failure(ProtocolError.MissingArgument(spec.name))
            encodeArg(spec.name, spec.type, value).fold(
                onSuccess = { payload.addAll(it.asList()) },
                onFailure = { return Result.failure(it) },
            )
        }
        // The payload length must fit the single length byte at frame[1]. So 255 is the largest
        // payload, and a 256-byte payload is refused here rather than stored as 0.
        if (payload.size > MAX_PAYLOAD) {
            return Result.failure(
                IllegalArgumentException(
                    "Payload of ${payload.size} bytes exceeds the $MAX_PAYLOAD byte frame limit.",
                ),
            )
        }

        val frame = ByteArray(HEADER_SIZE + payload.size + CHECKSUM_SIZE)
        frame[0] = command.opcode.toByte()
        frame[1] = payload.size.toByte()
        payload.forEachIndexed { index, byte -> frame[HEADER_SIZE + index] = byte }
        // The checksum covers opcode, length and payload, which is every byte but the last.
        // Example: opcode 0x05 with one payload byte 0x07 gives 05 01 07 03, because 0x05 xor 0x01
        // xor 0x07 = 0x03.
        frame[frame.lastIndex] = checksum(frame, frame.lastIndex)
        return Result.success(frame)
    }

    override fun decode(frame: ByteArray): DecodedFrame? {
        // Three bytes is the smallest valid frame, one with an empty payload. The exact-size check
        // below also rejects extra or missing bytes, so 05 01 07 03 with one byte appended decodes
        // to null.
        if (frame.size < HEADER_SIZE + CHECKSUM_SIZE) return null
        val declaredLength = frame[1].toInt() and BYTE_MASK
        if (frame.size != HEADER_SIZE + declaredLength + CHECKSUM_SIZE) return null
        if (frame[frame.lastIndex] != checksum(frame, frame.lastIndex)) return null
        return DecodedFrame(
            opcode = frame[0].toInt() and BYTE_MASK,
            payload = frame.copyOfRange(HEADER_SIZE, HEADER_SIZE + declaredLength),
        )
    }

    private fun encodeArg(name: String, type: ArgType, value: ArgValue): Result<ByteArray> = when (type) {
        ArgType.U8 -> intArg(name, type, value, 1, U8_MAX)
        ArgType.U16 -> intArg(name, type, value, 2, U16_MAX)
        ArgType.U32 -> intArg(name, type, value, 4, U32_MAX)
        ArgType.BOOL -> when (value) {
            is ArgValue.BoolValue -> Result.success(byteArrayOf((if (value.value) 1 else 0).toByte()))
            else -> Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
        ArgType.STRING -> when (value) {
            is ArgValue.StringValue -> {
                val bytes = value.value.encodeToByteArray()
                if (bytes.size > U8_MAX) {
                    Result.failure(ProtocolError.ValueOutOfRange(name, type))
                } else {
                    // Strings get a one-byte prefix that counts encoded bytes, not characters. So
                    // "hi" becomes 02 68 69, and the limit is 255 UTF-8 bytes. BYTES arguments
                    // below follow the same rule.
                    Result.success(byteArrayOf(bytes.size.toByte()) + bytes)
                }
            }
            else -> Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
        ArgType.BYTES -> when (value) {
            is ArgValue.BytesValue -> {
                if (value.value.size > U8_MAX) {
                    Result.failure(ProtocolError.ValueOutOfRange(name, type))
                } else {
                    Result.success(byteArrayOf(value.value.size.toByte()) + value.value)
                }
            }
            else -> Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
    }

    /** Packs an integer argument little-endian into [byteCount] bytes. */
    private fun intArg(
        name: String,
        type: ArgType,
        value: ArgValue,
        byteCount: Int,
        max: Long,
    ): Result<ByteArray> {
        if (value !is ArgValue.IntValue) {
            return Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
        val raw = value.value
        // The value is checked against the unsigned maximum for its width, so negatives fail with
        // ValueOutOfRange. For example, 256 is rejected for U8.
        if (raw < 0 || raw > max) {
            return Result.failure(ProtocolError.ValueOutOfRange(name, type))
        }
        val bytes = ByteArray(byteCount)
        // Bytes are written least significant first: 0x1234 as U16 becomes 34 12.
        for (i in 0 until byteCount) {
            bytes[i] = ((raw shr (BITS_PER_BYTE * i)) and BYTE_MASK).toByte()
        }
        return Result.success(bytes)
    }

    /** XOR of every byte before [endExclusive]. */
    private fun checksum(frame: ByteArray, endExclusive: Int): Byte {
        var acc = 0
        for (i in 0 until endExclusive) acc = acc xor (frame[i].toInt() and BYTE_MASK)
        return acc.toByte()
    }

    companion object {
        const val FAMILY = "generic_tlv_v1"
        /**
         * HEADER_SIZE counts the opcode and length bytes, and CHECKSUM_SIZE is the trailing XOR
         * byte, so a frame is always payload size plus 3.
         */
        private const val HEADER_SIZE = 2
        private const val CHECKSUM_SIZE = 1
        const val MAX_PAYLOAD = 255
        private const val BYTE_MASK = 0xFF
        private const val BITS_PER_BYTE = 8
        private const val U8_MAX = 0xFFL
        private const val U16_MAX = 0xFFFFL
        private const val U32_MAX = 0xFFFFFFFFL
    }
}
