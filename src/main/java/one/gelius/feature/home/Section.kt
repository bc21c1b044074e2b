/*
 * Models a section's load result: loading, failed, or ready with data.
 */
package one.gelius.feature.home

sealed interface Section<out T> {
    data object Loading : Section<Nothing>
    data object Failed : Section<Nothing>
    data class Ready<T>(val data: T) : Section<T>
}
