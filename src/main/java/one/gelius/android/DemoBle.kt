package one.gelius.android

import one.gelius.core.ble.BleClient

/** Returns no demo peripheral. */
internal fun demoBle(): BleClient? = null
