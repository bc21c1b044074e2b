/*
 * Defines a sealed set of protocol-layer exceptions, each subclass building a fixed message from
 * what it is given, so callers can match on the subclass or show the message.
 */
package one.gelius.protocol

/**
 * Errors raised when an operation cannot be completed by the protocol layer.
 */
sealed class ProtocolError(message: String) : Exception(message) {
    class UnknownFamily(family: String) :
        ProtocolError("No codec registered for family '$family'. " +
            "The app is older than this device profile.")

    class MissingArgument(name: String) :
        ProtocolError("Missing required argument '$name'.")

    /**
     * The expected type is written into the message through its toString.
     */
    class ArgumentTypeMismatch(name: String, expected: ArgType) :
        ProtocolError("Argument '$name' does not match declared type $expected.")

    class ValueOutOfRange(name: String, type: ArgType) :
        ProtocolError("Argument '$name' does not fit in $type.")
}
