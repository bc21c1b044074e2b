package one.gelius.android.translate

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Coroutine bridge for Play-services Tasks. */
private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
    addOnSuccessListener { cont.resume(it) }
    // A failed task resumes the caller with the task's exception, so await throws it instead of
    // returning.
    addOnFailureListener { cont.resumeWithException(it) }
    // A cancelled task cancels the waiting coroutine, so the caller gets a CancellationException
    // rather than hanging.
    addOnCanceledListener { cont.cancel() }
}
