/*
 * Groups battery readings for left bud, right bud and case, each nullable.
 */
package one.gelius.protocol.codec

data class BatteryLevels(val left: BatteryLevel?, val right: BatteryLevel?, val case: BatteryLevel?)
