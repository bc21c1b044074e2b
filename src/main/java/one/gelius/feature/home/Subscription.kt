/*
 * Immutable subscription record; active is set only when the DTO status equals "active".
 */
package one.gelius.feature.home

data class Subscription(
    val id: String,
    val title: String,
    val description: String,
    val imageUrl: String,
    val active: Boolean,
    val endsAt: String?,
)
