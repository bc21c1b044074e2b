/*
 * Keeps news cards in an observable state flow. Before the first finished load, it seeds state
 * from the repository's cache. It then skips the network while the stored timestamp is still
 * fresh, unless forced. Otherwise it fetches in the given scope and replaces the cards on success.
 */
package one.gelius.feature.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import one.gelius.core.network.dto.NewsCardDto
import one.gelius.core.network.finishedJob

class NewsController(
    private val repository: NewsRepository,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow(NewsState())
    val state: StateFlow<NewsState> = _state.asStateFlow()

    fun load(force: Boolean = false): Job {
        if (!_state.value.loaded) {
            repository.cached()?.let { kept ->
                _state.update { NewsState(cards = kept.value, loaded = true, updatedAtMillis = kept.atMillis) }
            }
        }
        val updatedAt = _state.value.updatedAtMillis
        // With no cache, isFresh is false, so a fetch always follows.
        if (!force && updatedAt != null && repository.isFresh(updatedAt, TTL_MILLIS)) {
            return finishedJob()
        }
        return scope.launch {
            repository.news()
                .onSuccess { cards ->
                    _state.update { NewsState(cards = cards, loaded = true, updatedAtMillis = repository.now()) }
                }
                .onFailure {
                    // A failure keeps any cards already shown and flags failed only when there is
                    // nothing to show.
                    _state.update { current -> current.copy(loaded = true, failed = current.cards.isEmpty()) }
                }
        }
    }

    private companion object {
        /**
         * 10 * 60 * 1000 = 600000 ms, so cards stay fresh for ten minutes.
         */
        const val TTL_MILLIS = 10 * 60 * 1000L
    }
}

internal fun NewsCardDto.toCard(): NewsCard {
    return NewsCard(
        id = id,
        title = title,
        summary = summary,
        imageUrl = imageUrl,
        linkUrl = linkUrl,
    )
}
