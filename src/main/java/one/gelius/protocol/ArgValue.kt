/*
 * Models a command argument as a closed set of integer, string, boolean and byte-array cases, so a
 * `when` over them can be exhaustive.
 */
package one.gelius.protocol

public sealed interface ArgValue {
    public data class IntValue(val value: Int) : ArgValue
    public data class StringValue(val value: String) : ArgValue
    public data class BoolValue(val value: Boolean) : ArgValue

    public data class BytesValue(public val value: ByteArray) : ArgValue {
        /**
         * Compares array contents rather than references, because ByteArray equality is by
         * identity; hashCode below matches this.
         */
        override fun equals(other: Any?): Boolean =
            this === other || other is BytesValue && value.contentEquals(other.value)

        override fun hashCode(): Int = value.contentHashCode()
    }
}
