/*
 * Possible outcomes when a connection drops: ignore, reconnect, or stop.
 */
package one.gelius.android

internal enum class DropReaction {
    IGNORE,
    RECONNECT,
    GIVE_UP,
}
