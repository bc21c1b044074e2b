/*
 * Runs on-device ML Kit translation behind TextTranslator. Each call turns the language tags into
 * ML Kit languages and reuses one cached Translator per pair, then suspends on the returned
 * Play-services Task through the await bridge below. Both entry points wrap this in runCatching,
 * so an unknown tag or a failed Task comes back as a failed Result.
 */
package one.gelius.android.translate

import com.google.android.gms.tasks.Task
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import one.gelius.feature.translate.TextTranslator

/**
 * On-device translation with ML Kit: [prepare] downloads the pair's model once, and fails for a
 * pair ML Kit does not translate; [translate] returns a Result and never throws.
 */
class MlKitTextTranslator : TextTranslator {
    /**
     * Keyed by the resolved ML Kit source and target, not the raw tags. It is guarded by
     * synchronized in client, so concurrent callers share one Translator per pair.
     */
    private val clients = mutableMapOf<Pair<String, String>, Translator>()

    override suspend fun prepare(from: String, to: String): Result<Unit> = runCatching {
        // No download conditions are set on the builder, and await suspends until the download
        // Task succeeds, fails or is cancelled.
        client(from, to).downloadModelIfNeeded(DownloadConditions.Builder().build()).await()
        Unit
    }

    override suspend fun translate(text: String, from: String, to: String): Result<String> = runCatching {
        client(from, to).translate(text).await()
    }

    private fun client(from: String, to: String): Translator {
        // requireNotNull throws IllegalArgumentException with this message when ML Kit has no
        // language for the tag. The callers' runCatching turns it into a failed Result.
        val source = requireNotNull(TranslateLanguage.fromLanguageTag(from)) { "No translation from $from" }
        val target = requireNotNull(TranslateLanguage.fromLanguageTag(to)) { "No translation to $to" }
        return synchronized(clients) {
            clients.getOrPut(source to target) {
                Translation.getClient(
                    TranslatorOptions.Builder().setSourceLanguage(source).setTargetLanguage(target).build(),
                )
            }
        }
    }
}

/** Coroutine bridge for Play-services Tasks. */
private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
    addOnSuccessListener { cont.resume(it) }
    // A failed Task resumes the coroutine by throwing its exception out of await.
    addOnFailureListener { cont.resumeWithException(it) }
    // A cancelled Task cancels the waiting coroutine instead of resuming it with a value.
    addOnCanceledListener { cont.cancel() }
}
