package one.gelius.core.network

/**
 * Paths are relative to the host that defaultRequest sets.
 */
private const val DEVICES = "/api/v1/devices"
private const val PROTOCOLS = "/api/v1/protocols"
