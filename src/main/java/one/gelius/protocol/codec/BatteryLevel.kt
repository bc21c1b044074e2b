/*
 * Holds one battery reading as a percent and a charging flag.
 */
package one.gelius.protocol.codec

data class BatteryLevel(val percent: Int, val charging: Boolean)
