@file:JvmName("WalletControllerKt")

package one.gelius.feature.home

import one.gelius.core.network.dto.PromoCodeDto
import one.gelius.core.network.dto.SubscriptionDto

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
