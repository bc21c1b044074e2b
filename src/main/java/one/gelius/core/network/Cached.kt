/*
 * Pairs a value of any type with a millisecond timestamp kept alongside it.
 */
package one.gelius.core.network

data class Cached<T>(
    val value: T,
    val atMillis: Long,
)
