package one.gelius.core.network

/**
 * Paths are relative to the host that defaultRequest sets.
 */
private const val LOYALTY = "/api/v1/loyalty"
