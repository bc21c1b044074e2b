/*
 * Builds host-to-device frames and checks device-to-host frames for one byte protocol, without any
 * I/O. encode walks the command's declared arguments in order, turns each into little-endian or
 * raw bytes through encodeArg and intArg, then hands the joined payload to frame. frame lays out
 * the fixed seven-byte header, copies the payload after it and appends the checksum. decode does
 * the reverse for device frames, returning null rather than failing on anything it rejects.
 */
package one.gelius.protocol.codec

import one.gelius.protocol.ArgType
import one.gelius.protocol.ArgValue
import one.gelius.protocol.CommandSpec
import one.gelius.protocol.DecodedFrame
import one.gelius.protocol.ProtocolCodec
import one.gelius.protocol.ProtocolError

/**
 * Wire format of `sound_protocol_3936`.
 *
 * ```
 * host -> device: 70 33 | FF | length(2 LE) | cmd(2 BE) | payload | checksum(1)
 * device -> host: 33 70 | FF | length(2 LE) | cmd(2 BE) | payload | checksum(1)
 *
 * frame size = 2 prefix + 1 reserved + 2 length + 2 command + payload + 1 checksum = payload + 8
 * length     = payload + 9
 * checksum   = (sum of the preceding bytes) & 0xFF
 * Integer arguments are little-endian, Strings are UTF-8, a Uint8 Boolean is non-zero = on.
 * ```
 *
 * Transport-agnostic: it frames bytes and never talks to a socket.
 */
class SoundProtocolCodec(override val family: String = FAMILY) : ProtocolCodec {

    /**
     * runCatching turns every require, thrown ProtocolError and rethrown encodeArg failure into a
     * failed Result, so this never throws to the caller.
     */
    override fun encode(command: CommandSpec, args: Map<String, ArgValue>): Result<ByteArray> = runCatching {
        require(command.opcode in 0..MAX_COMMAND) {
            "Command 0x${command.opcode.toString(16)} does not fit the two-byte command field."
        }

        val payload = ArrayList<Byte>()
        // Arguments go on the wire in the order the spec lists them; entries in args that the spec
        // does not name are ignored.
        for (spec in command.args) {
            val value = args[spec.name] ?: throw ProtocolError.MissingArgument(spec.name)
            payload.addAll(encodeArg(spec.name, spec.type, value).getOrThrow().asList())
        }
        // The limit is 0xFFFF - 9 = 65526 bytes, so the declared length payload + 9 reaches at
        // most 0xFFFF.
        require(payload.size <= MAX_PAYLOAD) {
            "Payload of ${payload.size} bytes exceeds the $MAX_PAYLOAD byte limit."
        }
        frame(command.opcode, payload.toByteArray())
    }

    /**
     * Frames [payload] under [command], for commands the [CommandSpec] catalog does not name.
     */
    fun frame(command: Int, payload: ByteArray = ByteArray(0)): ByteArray {
        // For an empty payload the frame is 8 bytes and the declared length is 9, written as 09
        // 00.
        val length = payload.size + OVERHEAD + 1
        val frame = ByteArray(payload.size + OVERHEAD)
        frame[0] = PREFIX_TO_DEVICE_HIGH
        frame[1] = PREFIX_TO_DEVICE_LOW
        frame[2] = RESERVED
        frame[3] = (length and 0xFF).toByte()
        frame[4] = ((length shr 8) and 0xFF).toByte()
        // The command is big-endian, unlike the length, and only its low 16 bits reach the wire;
        // for example, 0xA4F2 gives A4 F2.
        frame[5] = ((command shr 8) and 0xFF).toByte()
        frame[6] = (command and 0xFF).toByte()
        payload.copyInto(frame, HEADER_SIZE)
        // The checksum covers every byte before it, header included; for the reset command 0xA4F2
        // with no payload, the sum is 833, stored as 0x41.
        frame[frame.size - CHECKSUM_SIZE] = checksum(frame, frame.size - CHECKSUM_SIZE)
        return frame
    }

    override fun decode(frame: ByteArray): DecodedFrame? {
        // Eight bytes is an empty-payload frame; anything shorter cannot hold a header and
        // checksum.
        if (frame.size < OVERHEAD) return null
        if (frame[0] != PREFIX_FROM_DEVICE_HIGH || frame[1] != PREFIX_FROM_DEVICE_LOW) return null
        if (frame[frame.size - CHECKSUM_SIZE] != checksum(frame, frame.size - CHECKSUM_SIZE)) return null

        // The payload is everything between byte 7 and the checksum, so its size is the frame size
        // minus 8.
        val command = ((frame[5].toInt() and 0xFF) shl 8) or (frame[6].toInt() and 0xFF)
        return DecodedFrame(opcode = command, payload = frame.copyOfRange(HEADER_SIZE, frame.size - CHECKSUM_SIZE))
    }

    private fun encodeArg(name: String, type: ArgType, value: ArgValue): Result<ByteArray> = when (type) {
        ArgType.U8 -> intArg(name, type, value, bytes = 1)
        ArgType.U16 -> intArg(name, type, value, bytes = 2)
        ArgType.U32 -> intArg(name, type, value, bytes = 4)
        // A Boolean given as an integer is written as one byte, so any value 0..255 is accepted.
        ArgType.BOOL -> when (value) {
            is ArgValue.BoolValue -> Result.success(byteArrayOf(if (value.value) 1 else 0))
            is ArgValue.IntValue -> intArg(name, type, value, bytes = 1)
            else -> Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
        // The string is written as bare UTF-8, with no length prefix or terminator.
        ArgType.STRING -> if (value is ArgValue.StringValue) {
            Result.success(value.value.encodeToByteArray())
        } else {
            Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
        ArgType.BYTES -> if (value is ArgValue.BytesValue) {
            Result.success(value.value)
        } else {
            Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
    }

    private fun intArg(name: String, type: ArgType, value: ArgValue, bytes: Int): Result<ByteArray> {
        val number = when (value) {
            is ArgValue.IntValue -> value.value
            is ArgValue.BoolValue -> if (value.value) 1 else 0
            else -> return Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
        // An argument must be non-negative and fit the field, e.g. U8 allows 0..255, so 300 fails;
        // bytes are little-endian, so U16 0x1234 becomes 34 12.
        val max = 1L shl (bytes * 8)
        if (number !in 0..<max) {
            return Result.failure(ProtocolError.ValueOutOfRange(name, type))
        }
        return Result.success(
            ByteArray(bytes) { index -> ((number shr (index * 8)) and 0xFF).toByte() },
        )
    }

    /**
     * Bytes are read as unsigned 0..255 before summing; only the low eight bits of the sum are
     * kept.
     */
    private fun checksum(frame: ByteArray, upTo: Int): Byte {
        var sum = 0
        for (i in 0 until upTo) sum += frame[i].toInt() and 0xFF
        return (sum and 0xFF).toByte()
    }

    companion object {
        const val FAMILY = "sound_protocol_3936"

        private const val HEADER_SIZE = 7
        private const val CHECKSUM_SIZE = 1
        private const val OVERHEAD = HEADER_SIZE + CHECKSUM_SIZE
        private const val MAX_COMMAND = 0xFFFF

        /** Largest payload whose declared length (payload + 9) still fits two bytes. */
        private const val MAX_PAYLOAD = 0xFFFF - OVERHEAD - 1

        /**
         * Device frames start with these two bytes swapped, 33 70, which is what decode checks.
         */
        private const val PREFIX_TO_DEVICE_HIGH: Byte = 0x70
        private const val PREFIX_TO_DEVICE_LOW: Byte = 0x33
        private const val PREFIX_FROM_DEVICE_HIGH: Byte = 0x33
        private const val PREFIX_FROM_DEVICE_LOW: Byte = 0x70

        private const val RESERVED: Byte = 0xFF.toByte()
    }
}
