/*
 * Immutable pair of cached text and its write time in milliseconds.
 */
package one.gelius.core.storage

data class CacheEntry(val text: String, val atMillis: Long)
