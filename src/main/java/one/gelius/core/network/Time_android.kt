/*
 * Wall-clock epoch milliseconds, the default clock for session expiry times.
 */
package one.gelius.core.network

fun currentTimeMillis(): Long = System.currentTimeMillis()
