@file:JvmName("ApiCacheKt")

package one.gelius.core.network

import kotlinx.coroutines.Job

/** A convenience transform of the value, keeping the freshness stamp. */
inline fun <T, R> Cached<T>.map(transform: (T) -> R): Cached<R> = Cached(transform(value), atMillis)

/** The current time in millis. */
fun nowMillis(): Long = currentTimeMillis()

/** An already-completed [Job], for handing a synchronous "nothing in flight" answer to callers that expect one. */
fun finishedJob(): Job = Job().apply { complete() }
