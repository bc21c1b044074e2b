package one.gelius.feature.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import one.gelius.core.network.Cached
import one.gelius.core.network.dto.PromoCodeDto
import one.gelius.core.network.dto.SubscriptionDto
import one.gelius.core.network.finishedJob

/**
 * Владелец трёх разрозненных запросов, из которых собран кошелёк.
 *
 * Каждый запрос обновляет только свой раздел, поэтому частичная поломка не
 * стирает экран целиком. Отказ в новом ответе не роняет уже показанный раздел.
 */
internal class WalletController(
    private val repository: WalletRepository,
    private val scope: CoroutineScope,
) {
    private var updatedAtMillis: Long? = null

    private val _state = MutableStateFlow(WalletState())
    val state: StateFlow<WalletState> = _state.asStateFlow()

    /**
     * @param force обновить, даже если кешированная копия ещё свежая.
     */
    fun load(force: Boolean = false): Job {
        // Runs before the freshness check, so cached sections appear even when the network load is
        // skipped.
        showCachedIfNothingIsShown()

        val updatedAt = updatedAtMillis
        // Skips the reload only when a time is known and still within TTL_MILLIS.
        if (!force && updatedAt != null && repository.isFresh(updatedAt, TTL_MILLIS)) return finishedJob()

        return scope.launch {
            // Три раздела грузятся параллельно; время обновления ставится,
            // когда завершатся все.
            listOf(
                launch {
                    repository.bonus().settle { value -> _state.update { it.copy(bonus = value(it.bonus)) } }
                },
                launch {
                    repository.promoCodes().settle { value -> _state.update { it.copy(promoCodes = value(it.promoCodes)) } }
                },
                launch {
                    repository.subscriptions().settle { value -> _state.update { it.copy(subscriptions = value(it.subscriptions)) } }
                },
            ).joinAll()
            // Set only after all three sections settle, even if some failed, so failures still
            // count as a refresh.
            updatedAtMillis = repository.now()
        }
    }

    /**
     * Заменяет ещё загружающиеся разделы кешированными копиями. Если время
     * обновления ещё не известно, берёт самое раннее время из кеша.
     */
    private fun showCachedIfNothingIsShown() {
        _state.update { current ->
            current.copy(
                bonus = current.bonus.orCached(repository.cachedBonus()),
                promoCodes = current.promoCodes.orCached(repository.cachedPromoCodes()),
                subscriptions = current.subscriptions.orCached(repository.cachedSubscriptions()),
            )
        }

        if (updatedAtMillis == null) {
            // The oldest cached section decides freshness, so one stale section makes everything
            // reload.
            updatedAtMillis = listOfNotNull(
                repository.cachedBonus(),
                repository.cachedPromoCodes(),
                repository.cachedSubscriptions(),
            ).minOfOrNull { it.atMillis }
        }
    }

    /**
     * Only a Loading section is replaced; Ready and Failed sections keep what they already show.
     */
    private fun <T> Section<T>.orCached(kept: Cached<T>?): Section<T> =
        if (this is Section.Loading && kept != null) Section.Ready(kept.value) else this

    /** Свежий ответ заменяет раздел, отказ оставляет уже показанное как есть. */
    private fun <T> Result<T>.settle(apply: ((Section<T>) -> Section<T>) -> Unit) {
        onSuccess { value -> apply { Section.Ready(value) } }
        // Without an earlier Ready value, a failure turns the section into Failed.
        onFailure { apply { old -> if (old is Section.Ready) old else Section.Failed } }
    }

    private companion object {
        /**
         * 120,000 ms is 2 minutes.
         */
        const val TTL_MILLIS = 120_000L
    }
}

/**
 * Returns null for every state except Ready.
 */
fun <T> Section<T>.dataOrNull(): T? = (this as? Section.Ready)?.data

internal fun PromoCodeDto.toPromo(): PromoCode =
    PromoCode(id = id, code = code, title = title, description = description, valueLabel = valueLabel, validUntil = validUntil)

/**
 * Only the exact, case-sensitive status "active" sets active; any other value or case gives false.
 */
internal fun SubscriptionDto.toSubscription(): Subscription =
    Subscription(id = id, title = title, description = description, imageUrl = imageUrl, active = status == "active", endsAt = endsAt)
