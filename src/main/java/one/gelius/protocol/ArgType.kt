/*
 * Fixes the set of argument types; kotlinx serialization reads and writes each as its SerialName
 * string, such as "u8", not the constant name.
 */
package one.gelius.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire type of a command argument. */
@Serializable
enum class ArgType {
    @SerialName("u8") U8,
    @SerialName("u16") U16,
    @SerialName("u32") U32,
    @SerialName("bool") BOOL,
    @SerialName("string") STRING,
    @SerialName("bytes") BYTES,
}
