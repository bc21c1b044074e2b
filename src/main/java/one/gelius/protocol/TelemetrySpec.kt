package one.gelius.protocol

import kotlinx.serialization.Serializable

/**
 * A telemetry declaration: the [opcode] of the telemetry message and the
 * name of the [decoder] for its payload.
 */
@Serializable
data class TelemetrySpec(val opcode: Int, val decoder: String)
