package one.gelius.feature.devices

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import one.gelius.core.network.Cached
import one.gelius.core.network.finishedJob

/**
 * Состояние экрана каталога: категории, постраничная лента и её загрузка.
 *
 * Устаревший ответ не должен испортить показанное: переключение категории
 * запускает новое поколение [generation] и атомарно очищает список вместе
 * со сменой фильтра, после чего любой ответ более раннего поколения
 * игнорируется.
 */
internal class CatalogueController(
    private val repository: CatalogueRepository,
    private val scope: CoroutineScope
) {
    private val _state = MutableStateFlow(CatalogueState())
    val state: StateFlow<CatalogueState> = _state.asStateFlow()

    /** Номер поколения фильтра; растёт при каждой смене категории, чтобы
     *  вытеснить запоздавший ответ прошлого поколения. */
    private var generation = 0

    /**
     * Загрузка экрана. Без `force` сеть не запрашивается, если показанные
     * данные ещё свежи ([TTL_MILLIS]); категории запрашиваются заново только
     * при `force` или если их ещё нет. Возвращённая задача завершается,
     * когда завершены обе загрузки.
     */
    fun load(force: Boolean = false): Job {
        showKeptIfNothingIsShown()
        val cached = _state.value.updatedAtMillis
        // Data that is still fresh, whether from the cache or the last load, skips the network
        // unless force is set, but for the categories while there are none yet.
        if (!force && cached != null && repository.isFresh(cached, TTL_MILLIS)) {
            return if (_state.value.categories.isEmpty()) loadCategories() else finishedJob()
        }

        val categories = if (!force && _state.value.categories.isNotEmpty()) {
            finishedJob()
        } else {
            loadCategories()
        }
        val firstPage = loadFirstPage(reset = force)
        // The returned job finishes only after both the categories job and the first-page job,
        // even when one of them was already complete.
        return scope.launch { joinAll(categories, firstPage) }
    }

    /**
     * Если на экране ещё ничего не загружено, показывает сохранённые в кэше
     * ([Cached]) первую страницу выбранной категории и категории, чтобы до
     * ответа сети экран не был пустым. `loaded = true` выставляется только
     * тогда, когда кэш дал первую страницу.
     */
    private fun showKeptIfNothingIsShown() {
        val current = _state.value
        if (current.loaded) return
        val kept = repository.cachedFirstPage(current.selected)
        // Categories already shown take priority, and the cache is read only when the list is
        // empty.
        val categories = current.categories.ifEmpty { repository.cachedCategories()?.value.orEmpty() }
        if (kept != null) {
            _state.update {
                it.copy(
                    items = kept.value.items,
                    categories = categories,
                    nextPage = kept.value.nextPage,
                    loaded = true,
                    updatedAtMillis = kept.atMillis
                )
            }
        } else if (categories.isNotEmpty()) {
            _state.update { it.copy(categories = categories) }
        }
    }

    /** Смена категории: сразу сбрасывает показанный список и включает
     *  [loading], результата не ждёт — тот приходит через запущенный
     *  [loadFirstPage]. */
    fun select(slug: String?) {
        if (_state.value.selected == slug) return
        generation++
        _state.update {
            it.copy(
                selected = slug,
                items = emptyList(),
                nextPage = null,
                message = null,
                loading = true,
                loaded = false,
                loadingMore = false,
                updatedAtMillis = null
            )
        }
        // A reset skips the busy check, because select has already set loading to true and would
        // otherwise block its own request.
        loadFirstPage(reset = true)
    }

    private fun loadCategories(): Job = scope.launch {
        repository.categories().onSuccess { categories ->
            _state.update { it.copy(categories = categories) }
        }
        // Неуспех тихий: показанные категории остаются прежними.
    }

    private fun loadFirstPage(reset: Boolean): Job {
        val current = _state.value
        // Without a reset, a first-page request never overlaps a load that is already running.
        // With a reset, as from select, it starts even while loading is on.
        if (!reset && (current.loading || current.loadingMore)) return finishedJob()
        // Без сброса загрузка начинается, только если состояние не изменилось
        // с момента проверки; спиннер нужен, лишь пока ничего не загружено.
        if (!reset && !_state.compareAndSet(current, current.copy(loading = !current.loaded, message = null))) {
            return finishedJob()
        }
        // The generation is captured before the request, so a category switch that happens while
        // this page is in flight makes its answer fail the check below and leaves the state
        // untouched.
        val mine = generation
        val slug = current.selected
        return scope.launch {
            repository.page(FIRST_PAGE, slug)
                .onSuccess { page ->
                    _state.update {
                        // The update drops the answer of a superseded generation, so a late
                        // response cannot replace items from the newer category.
                        if (mine != generation) {
                            it
                        } else {
                            it.copy(
                                items = page.items,
                                nextPage = page.nextPage,
                                loading = false,
                                loaded = true,
                                updatedAtMillis = repository.now()
                            )
                        }
                    }
                }
                .onFailure { error ->
                    _state.update {
                        if (mine != generation) {
                            it
                        } else {
                            it.copy(
                                loading = false,
                                loaded = true,
                                message = error.toMessage()
                            )
                        }
                    }
                }
        }
    }

    /**
     * Следующая страница ленты. Ничего не делает, если страниц больше нет
     * или уже идёт загрузка; ответ устаревшего поколения
     * (`mine != generation`) отбрасывается, уже показанные элементы не
     * дублируются.
     */
    fun loadMore() {
        val current = _state.value
        val next = current.nextPage ?: return
        if (current.loading || current.loadingMore) return
        // The swap sets loadingMore only if no other change came in since the read, so two quick
        // calls start at most one request.
        if (!_state.compareAndSet(current, current.copy(loadingMore = true, message = null))) return
        val mine = generation
        scope.launch {
            // The category is taken from the snapshot read at the start of the call. The
            // generation check keeps a result meant for an older category from being shown.
            repository.page(next, current.selected)
                .onSuccess { page ->
                    _state.update {
                        if (mine != generation) {
                            it
                        } else {
                            // Keys already on screen are collected first, so an item repeated
                            // across page boundaries is dropped. For example, shown keys {a, b}
                            // plus a page [b, c] give [a, b, c].
                            val known = it.items.mapTo(HashSet()) { item -> item.key }
                            it.copy(
                                items = it.items + page.items.filterNot { item -> item.key in known },
                                nextPage = page.nextPage,
                                loadingMore = false
                            )
                        }
                    }
                }
                .onFailure { error ->
                    _state.update {
                        if (mine != generation) {
                            it
                        } else {
                            it.copy(loadingMore = false, message = error.toMessage())
                        }
                    }
                }
        }
    }

    fun dismissMessage() {
        _state.update { it.copy(message = null) }
    }

    private companion object {
        const val FIRST_PAGE = 1
        /**
         * 10 × 60 × 1000 = 600000 ms, which is ten minutes.
         */
        const val TTL_MILLIS = 10L * 60 * 1000
    }
}
