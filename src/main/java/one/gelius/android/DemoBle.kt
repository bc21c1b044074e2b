package one.gelius.android

import one.gelius.core.ble.BleClient

/** The demo radio when the build selects it (FAKE_RADIO), else null: the app uses the real one. */
internal fun demoBle(): BleClient? = if (BuildConfig.FAKE_RADIO) DemoBleClient() else null
