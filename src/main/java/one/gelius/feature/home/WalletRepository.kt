package one.gelius.feature.home

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import one.gelius.core.network.ApiCache
import one.gelius.core.network.Cached
import one.gelius.core.network.LoyaltyApi
import one.gelius.core.network.dto.BonusDto
import one.gelius.core.network.dto.PromoCodeDto
import one.gelius.core.network.dto.SubscriptionDto
import one.gelius.core.network.map
import one.gelius.core.network.nowMillis

/**
 * Бонусы, промокоды и подписки из API лояльности в доменные модели. С [ApiCache] последний
 * успешный ответ переживает перезапуск.
 */
class WalletRepository(
    private val api: LoyaltyApi,
    private val locale: String,
    private val cache: ApiCache? = null,
) {
    private val bonusKey = "loyalty.bonus"
    /**
     * The locale is part of the key, so promo codes cached for one locale are never read back
     * under another; the bonus key has no locale because bonuses() takes none.
     */
    private val promoKey = "loyalty.promo.$locale"
    private val subscriptionsKey = "loyalty.subscriptions.$locale"

    /**
     * The serializer is built once and shared by read and write, so both sides use the same list
     * format for this key.
     */
    private val promoSerializer: KSerializer<List<PromoCodeDto>> = ListSerializer(PromoCodeDto.serializer())
    private val subscriptionSerializer: KSerializer<List<SubscriptionDto>> = ListSerializer(SubscriptionDto.serializer())

    /** Кэш последнего успешного ответа (бонусы), возможно устаревший, или null, если его нет. */
    fun cachedBonus(): Cached<Bonus>? =
        cache?.read(bonusKey, BonusDto.serializer())?.map { Bonus(it.balance) }

    /** Кэш промокодов, возможно устаревший, или null, если его нет. */
    fun cachedPromoCodes(): Cached<List<PromoCode>>? =
        cache?.read(promoKey, promoSerializer)?.map { list ->
            list.map { it.toPromo() }
        }

    /** Кэш подписок, возможно устаревший, или null, если его нет. */
    fun cachedSubscriptions(): Cached<List<Subscription>>? =
        cache?.read(subscriptionsKey, subscriptionSerializer)?.map { list ->
            list.map { it.toSubscription() }
        }

    /** Текущее время по часам кэша, либо системное, когда кэша нет. */
    fun now(): Long = cache?.now() ?: nowMillis()

    /** Лежит ли момент [atMillis] внутри окна свежести [ttlMillis]; без кэша — false. */
    fun isFresh(atMillis: Long, ttlMillis: Long): Boolean =
        cache?.isFresh(atMillis, ttlMillis) ?: false

    /** Текущий бонусный баланс кошелька. */
    suspend fun bonus(): Result<Bonus> {
        val dto = api.bonuses()
        if (dto.isSuccess) {
            // The cache is written only on success, so a failed request leaves the last good
            // response in place for cachedBonus().
            cache?.write(bonusKey, BonusDto.serializer(), dto.getOrThrow())
        }
        // On failure the original exception is passed on unchanged; the !! cannot throw because a
        // failed Result always holds an exception.
        return if (dto.isSuccess) Result.success(Bonus(dto.getOrThrow().balance))
        else Result.failure(dto.exceptionOrNull()!!)
    }

    /** Промокоды для текущей локали. */
    suspend fun promoCodes(): Result<List<PromoCode>> {
        val dto = api.promoCodes(locale)
        if (dto.isSuccess) {
            cache?.write(promoKey, promoSerializer, dto.getOrThrow())
        }
        // The cache stores the raw DTO list, and the mapping to domain models runs again on each
        // read.
        return if (dto.isSuccess) Result.success(dto.getOrThrow().map { it.toPromo() })
        else Result.failure(dto.exceptionOrNull()!!)
    }

    /** Подписки для текущей локали. */
    suspend fun subscriptions(): Result<List<Subscription>> {
        val dto = api.subscriptions(locale)
        if (dto.isSuccess) {
            cache?.write(subscriptionsKey, subscriptionSerializer, dto.getOrThrow())
        }
        return if (dto.isSuccess) Result.success(dto.getOrThrow().map { it.toSubscription() })
        else Result.failure(dto.exceptionOrNull()!!)
    }
}
