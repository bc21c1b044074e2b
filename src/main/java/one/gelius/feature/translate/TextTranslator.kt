/*
 * Suspending translation between language codes; both calls report success or failure as a Result.
 */
package one.gelius.feature.translate

/** Машинний переклад тексту. */
interface TextTranslator {
    suspend fun prepare(from: String, to: String): Result<Unit>

    suspend fun translate(text: String, from: String, to: String): Result<String>
}
