package one.gelius.core.network

/**
 * Path prefix shared by the support endpoints.
 */
private const val SUPPORT = "/api/v1/support"
