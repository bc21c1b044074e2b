/*
 * Builds and parses YsLink control frames. Each frame has a 9-byte header (marker 0xFE, sequence,
 * two-byte command id, command type, fragment count, fragment index, two-byte payload length),
 * then the payload, then a two-byte CRC from Crc16Ccitt, with multi-byte fields big-endian. encode
 * packs arguments into a payload and hands it through request to frame, which writes every field
 * at the Layout offsets via putShort. read reverses this with shortAt and returns null when
 * marker, length, command type or CRC does not match. decode narrows read's result to command id
 * and payload.
 */
package one.gelius.protocol.codec

import one.gelius.protocol.ArgType
import one.gelius.protocol.ArgValue
import one.gelius.protocol.CommandSpec
import one.gelius.protocol.DecodedFrame
import one.gelius.protocol.ProtocolCodec
import one.gelius.protocol.ProtocolError

/**
 * Encodes and decodes the YsLink control framing: marker, sequence, command id, command type,
 * fragments, payload length and CRC. Arguments are packed without per-field length prefixes.
 */
class YsLinkCodec(
    override val family: String = FAMILY,
) : ProtocolCodec {

    /**
     * Builds the payload from the declared argument layout and frames it as a request.
     */
    override fun encode(command: CommandSpec, args: Map<String, ArgValue>): Result<ByteArray> {
        val payload = mutableListOf<Byte>()
        for (spec in command.args) {
            val value = args[spec.name]
                ?: return Result.failure(ProtocolError.MissingArgument(spec.name))
            encodeArg(spec.name, spec.type, value).fold(
                onSuccess = { payload.addAll(it.asList()) },
                onFailure = { return Result.failure(it) },
            )
        }
        // frame signals bad input through require, which throws IllegalArgumentException.
        // runCatching turns that into a failed Result, for example for a payload above 65535
        // bytes. Requests built here always use sequence 0 and a single fragment.
        return runCatching { request(command.opcode, payload.toByteArray()) }
    }

    /** Frames a single-fragment request. */
    fun request(commandId: Int, payload: ByteArray = ByteArray(0), sequence: Int = 0): ByteArray =
        frame(
            commandId = commandId,
            type = CommandType.REQUEST,
            payload = payload,
            sequence = sequence,
            fragmentCount = 1,
            fragmentIndex = 0,
        )

    /** Frames a single YsLink frame, allowing a payload to be split across writes. */
    fun frame(
        commandId: Int,
        type: CommandType,
        payload: ByteArray = ByteArray(0),
        sequence: Int = 0,
        fragmentCount: Int = 1,
        fragmentIndex: Int = 0,
    ): ByteArray {
        // The command id and payload length each occupy a two-byte field, which is why both are
        // limited to 0xFFFF.
        require(commandId in 0..MAX_COMMAND_ID) {
            "Command id 0x${commandId.toString(16)} does not fit two bytes."
        }
        require(payload.size <= MAX_PAYLOAD) {
            "Payload of ${payload.size} bytes exceeds the $MAX_PAYLOAD byte limit."
        }
        require(fragmentCount in 1..MAX_FRAGMENTS) {
            "A frame may be split into 1..$MAX_FRAGMENTS fragments, not $fragmentCount."
        }

        // An empty request for command 0x0010 is 11 bytes: FE 00 00 10, the REQUEST code, 01 00,
        // 00 00, then the two CRC bytes.
        val frame = ByteArray(HEADER_SIZE + payload.size + CRC_SIZE)
        frame[Layout.MARKER] = MARKER
        // The sequence and both fragment fields keep only the low 8 bits of their values.
        frame[Layout.SEQUENCE] = (sequence and 0xFF).toByte()
        frame.putShort(Layout.COMMAND_ID, commandId)
        frame[Layout.COMMAND_TYPE] = type.code
        frame[Layout.FRAGMENT_COUNT] = (fragmentCount and 0xFF).toByte()
        frame[Layout.FRAGMENT_INDEX] = (fragmentIndex and 0xFF).toByte()
        frame.putShort(Layout.PAYLOAD_LENGTH, payload.size)
        payload.copyInto(frame, HEADER_SIZE)
        // The CRC is written last, after the header and payload are in place. Crc16Ccitt is given
        // the offset where the CRC goes, which is also the count of bytes before it, and read
        // recomputes it the same way.
        frame.putShort(HEADER_SIZE + payload.size, Crc16Ccitt.of(frame, HEADER_SIZE + payload.size))
        return frame
    }

    /**
     * Decodes a frame through [read], exposing only the command id and payload. Fragments are not
     * merged: a fragment yields its own frame.
     */
    override fun decode(frame: ByteArray): DecodedFrame? =
        read(frame)?.let { DecodedFrame(opcode = it.commandId, payload = it.payload) }

    /**
     * Parses and CRC-checks a single frame. Returns null if the frame is malformed.
     */
    fun read(frame: ByteArray): YsLinkFrame? {
        // MIN_FRAME, 11 bytes, is a header plus CRC with no payload. Checking it first keeps the
        // fixed-offset reads below inside the array.
        if (frame.size < MIN_FRAME) return null
        if (frame[Layout.MARKER] != MARKER) return null

        val payloadLength = frame.shortAt(Layout.PAYLOAD_LENGTH)
        // The declared payload length must account for the whole frame exactly, so truncated or
        // concatenated frames are rejected rather than partly parsed.
        if (HEADER_SIZE + payloadLength + CRC_SIZE != frame.size) return null

        // An unknown command type code makes the result null instead of raising.
        val type = CommandType.from(frame[Layout.COMMAND_TYPE]) ?: return null
        val expectedCrc = Crc16Ccitt.of(frame, HEADER_SIZE + payloadLength)
        if (frame.shortAt(HEADER_SIZE + payloadLength) != expectedCrc) return null

        val fragmentCount = frame[Layout.FRAGMENT_COUNT].toInt() and 0xFF
        if (fragmentCount > MAX_FRAGMENTS) return null

        return YsLinkFrame(
            commandId = frame.shortAt(Layout.COMMAND_ID),
            type = type,
            sequence = frame[Layout.SEQUENCE].toInt() and 0xFF,
            fragmentCount = fragmentCount,
            fragmentIndex = frame[Layout.FRAGMENT_INDEX].toInt() and 0xFF,
            payload = frame.copyOfRange(HEADER_SIZE, HEADER_SIZE + payloadLength),
        )
    }

    /**
     * Unlike TlvCodec, strings and byte arrays are copied in with no length prefix. The payload
     * therefore carries no field boundaries, and field sizes follow only from argument order and
     * types.
     */
    private fun encodeArg(name: String, type: ArgType, value: ArgValue): Result<ByteArray> = when (type) {
        ArgType.U8 -> intArg(name, type, value, 1)
        ArgType.U16 -> intArg(name, type, value, 2)
        ArgType.U32 -> intArg(name, type, value, 4)
        // BOOL accepts a BoolValue or an IntValue. An integer goes through intArg as one byte, so
        // any value in 0..255 passes, not only 0 or 1.
        ArgType.BOOL -> when (value) {
            is ArgValue.BoolValue -> Result.success(byteArrayOf((if (value.value) 1 else 0).toByte()))
            is ArgValue.IntValue -> intArg(name, type, value, 1)
            else -> Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
        ArgType.STRING -> when (value) {
            is ArgValue.StringValue -> Result.success(value.value.encodeToByteArray())
            else -> Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
        ArgType.BYTES -> when (value) {
            is ArgValue.BytesValue -> Result.success(value.value)
            else -> Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
    }

    /** Packs an integer or boolean argument big-endian into [bytes] bytes. */
    private fun intArg(name: String, type: ArgType, value: ArgValue, bytes: Int): Result<ByteArray> {
        val number = when (value) {
            is ArgValue.IntValue -> value.value
            is ArgValue.BoolValue -> if (value.value) 1 else 0
            else -> return Result.failure(ProtocolError.ArgumentTypeMismatch(name, type))
        }
        // Widths below four bytes allow 0..2^(8*bytes)-1, for example 255 for one byte and 65535
        // for two. A four-byte field is capped at Int.MAX_VALUE.
        val max = if (bytes >= 4) Int.MAX_VALUE else (1 shl (8 * bytes)) - 1
        if (number < 0 || number > max) {
            return Result.failure(ProtocolError.ValueOutOfRange(name, type))
        }
        val out = ByteArray(bytes)
        for (i in 0 until bytes) {
            // Bytes are written most significant first, the reverse of TlvCodec: 0x1234 in a U16
            // becomes 12 34.
            out[i] = ((number shr (8 * (bytes - 1 - i))) and 0xFF).toByte()
        }
        return Result.success(out)
    }

    companion object {
        const val FAMILY = "yslink_ble_v1"

        const val HEADER_SIZE = 9
        const val CRC_SIZE = 2
        const val MIN_FRAME = HEADER_SIZE + CRC_SIZE

        private const val MAX_PAYLOAD = 0xFFFF
        private const val MAX_COMMAND_ID = 0xFFFF
        const val MAX_FRAGMENTS = 0x100

        private const val MARKER: Byte = 0xFE.toByte()
    }

    /** Byte offsets within a frame. */
    object Layout {
        /**
         * Offsets follow the order frame writes its fields. COMMAND_ID and PAYLOAD_LENGTH each
         * span two bytes, so the header ends at offset 9, which is HEADER_SIZE.
         */
        const val MARKER = 0
        const val SEQUENCE = 1
        const val COMMAND_ID = 2
        const val COMMAND_TYPE = 4
        const val FRAGMENT_COUNT = 5
        const val FRAGMENT_INDEX = 6
        const val PAYLOAD_LENGTH = 7
    }
}

/**
 * Writes the low 16 bits of value big-endian at at and at + 1; higher bits are dropped.
 */
internal fun ByteArray.putShort(at: Int, value: Int) {
    this[at] = ((value shr 8) and 0xFF).toByte()
    this[at + 1] = (value and 0xFF).toByte()
}

/**
 * Reads two bytes big-endian as an unsigned value in 0..65535, the inverse of putShort.
 */
internal fun ByteArray.shortAt(at: Int): Int =
    ((this[at].toInt() and 0xFF) shl 8) or (this[at + 1].toInt() and 0xFF)
