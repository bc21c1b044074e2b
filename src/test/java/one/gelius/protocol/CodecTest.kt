/*
 * Checks SoundProtocolCodec, TlvCodec and YsLinkCodec on one command with a U8 and a STRING
 * argument. Each frame is encoded and decoded back. Corrupted and truncated frames must decode to
 * null, and a missing argument must make encoding fail. The last test checks that
 * CodecRegistry.default picks a codec by a profile's codec_family and gives UnknownFamily for a
 * family it does not know.
 */
package one.gelius.protocol

import kotlinx.serialization.json.Json
import one.gelius.protocol.codec.SoundProtocolCodec
import one.gelius.protocol.codec.TlvCodec
import one.gelius.protocol.codec.YsLinkCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CodecTest {
    /**
     * Opcode 0x21 with a one-byte level, then a string name.
     */
    private val command = CommandSpec(0x21, listOf(ArgSpec("level", ArgType.U8), ArgSpec("name", ArgType.STRING)))
    private val args = mapOf("level" to ArgValue.IntValue(7), "name" to ArgValue.StringValue("ok"))

    @Test
    fun framesDecodeBackToTheirCommandAndPayload() {
        val tlv = TlvCodec().encode(command, args).getOrThrow()
        val tlvFrame = TlvCodec().decode(tlv)!!
        assertEquals(0x21, tlvFrame.opcode)
        // The level, 7, is the payload's first byte.
        assertEquals(7, tlvFrame.payload[0].toInt())

        val ys = YsLinkCodec().encode(command, args).getOrThrow()
        assertEquals(0x21, YsLinkCodec().decode(ys)!!.opcode)

        // The device answers with the prefix reversed; the checksum (a byte sum) stays the same.
        val sound = SoundProtocolCodec().encode(command, args).getOrThrow()
        // Swaps the first two bytes to build the device's reply.
        val reply = sound.copyOf().also { it[0] = sound[1]; it[1] = sound[0] }
        assertEquals(0x21, SoundProtocolCodec().decode(reply)!!.opcode)
    }

    @Test
    fun badChecksumsAndCutFramesAreRefused() {
        val codecs = listOf(TlvCodec(), YsLinkCodec())
        for (codec in codecs) {
            val frame = codec.encode(command, args).getOrThrow() as ByteArray
            // Adds one to the final byte, which breaks the frame's checksum.
            val corrupt = frame.copyOf().also { it[it.lastIndex] = (it.last() + 1).toByte() }
            assertNull(codec.decode(corrupt))
            // A frame cut short by one byte must also be refused.
            assertNull(codec.decode(frame.copyOf(frame.size - 1)))
        }
        // Encoding fails when the "name" argument is missing.
        assertTrue(TlvCodec().encode(command, mapOf("level" to ArgValue.IntValue(1))).isFailure)
    }

    @Test
    fun registryPicksTheCodecTheProfileNames() {
        val profile = Json { ignoreUnknownKeys = true }.decodeFromString(
            DeviceProfile.serializer(),
            """{"model_code":"GP-SW-A5","codec_family":"yslink_ble_v1","capabilities":["battery"]}""",
        )
        val registry = CodecRegistry.default()
        assertTrue(registry.codecFor(profile).getOrThrow() is YsLinkCodec)
        // An unknown family is reported as ProtocolError.UnknownFamily, not thrown.
        assertTrue(registry.codecFor(profile.copy(codecFamily = "nope")).exceptionOrNull() is ProtocolError.UnknownFamily)
    }
}
