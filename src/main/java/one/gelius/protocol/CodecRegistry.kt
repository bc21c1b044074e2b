/*
 * Indexes codecs by their family string and returns the one matching a device profile's codec
 * family, with misses reported as a Result failure.
 */
package one.gelius.protocol

import one.gelius.protocol.codec.SoundProtocolCodec
import one.gelius.protocol.codec.TlvCodec
import one.gelius.protocol.codec.YsLinkCodec

/** Resolves the correct [ProtocolCodec] for a [DeviceProfile] by its codec family. */
public class CodecRegistry(codecs: List<ProtocolCodec>) {
    /**
     * If two codecs share a family, associateBy keeps the last one in the list.
     */
    private val byFamily = codecs.associateBy { it.family }

    /**
     * Returns a failure holding UnknownFamily with the missing family instead of throwing.
     */
    public fun codecFor(profile: DeviceProfile): Result<ProtocolCodec> =
        byFamily[profile.codecFamily]
            ?.let { Result.success(it) }
            ?: Result.failure(ProtocolError.UnknownFamily(profile.codecFamily))

    public fun supports(profile: DeviceProfile): Boolean = profile.codecFamily in byFamily

    public val supportedFamilies: Set<String> get() = byFamily.keys

    public companion object {
        /**
         * Registers the three built-in codecs; supports and codecFor agree on which profiles
         * resolve.
         */
        public fun default(): CodecRegistry = CodecRegistry(
            listOf(TlvCodec(), YsLinkCodec(), SoundProtocolCodec()),
        )
    }
}
