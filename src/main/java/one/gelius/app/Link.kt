/*
 * Three connection states, declared with UNKNOWN first, so its ordinal is zero.
 */
package one.gelius.app

/** Состояние связи. */
internal enum class Link {
    UNKNOWN,

    CONNECTED,

    OFFLINE,
}
