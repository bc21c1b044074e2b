package one.gelius.protocol.codec

/** UUID GATT-сервиса Jieli RCSP и его характеристик. */
object JieLiRcsp {
    /**
     * All three use the Bluetooth base UUID with 16-bit ids.
     */
    const val SERVICE = "0000ae00-0000-1000-8000-00805f9b34fb"
    const val WRITE = "0000ae01-0000-1000-8000-00805f9b34fb"
    const val NOTIFY = "0000ae02-0000-1000-8000-00805f9b34fb"
}
