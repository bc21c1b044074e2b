package one.gelius.feature.devices.earbuds

/**
 * The device-level capabilities the panel needs that no BLE protocol can supply.
 *
 * None of these are about Bluetooth: tones and GPS belong to the phone. They are threaded in as one
 * object, like [EarbudsStrings].
 */
class EarbudsPlatform(
    val tones: TonePlayer,
    val location: LocationProvider,
    val lastSeen: LastSeenStore,
    val clock: Clock,
)
