/*
 * Describes one promo code with display text and an optional validity label.
 */
package one.gelius.feature.home

data class PromoCode(
    val id: String,
    val code: String,
    val title: String,
    val description: String,
    val valueLabel: String,
    val validUntil: String?,
)
