package one.gelius.feature.devices

/**
 * What we know about an earbud's link: connecting, connected (with MTU, firmware and
 * battery), or failed with a reason.
 */
sealed interface LinkState {
    /** Reaching the buds. */
    data object Connecting : LinkState
    /** Linked. */
    data class Connected(
        val negotiatedMtu: Int,
        val firmware: String? = null,
        val batteries: List<Int> = emptyList(),
    ) : LinkState
    /** Didn't come up, and why. */
    data class Failed(val reason: LinkFailure) : LinkState
}
