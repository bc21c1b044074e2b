package one.gelius.feature.support

/** One of the user's devices a ticket can be about. */
data class SupportDevice(
    val id: String,
    val label: String,
)
