package one.gelius.feature.devices

import java.util.Locale

import kotlinx.coroutines.CoroutineScope

import one.gelius.core.ble.BleClient
import one.gelius.protocol.codec.KnownEarbuds

object DeviceLinks {

    /**
     * Связь с наушниками из [gadget]. `null` — когда мы не умеем с ними говорить.
     *
     * Если [vendor] вернул свою связь, берется она, иначе [YsLinkDeviceLink].
     *
     * MAC берется прямо из серийника устройства.
     * Если серийник не похож на MAC — наушники считаются неизвестными, не угадываем.
     */
    fun forGadget(
        ble: BleClient,
        gadget: Gadget,
        scope: CoroutineScope,
        vendor: VendorLinkFactory? = null,
    ): DeviceLink? {
        // Unknown model codes get no link at all, before the serial is even parsed.
        if (!KnownEarbuds.isKnownModel(gadget.modelCode)) return null
        val address = bluetoothAddress(gadget.serialNumber) ?: return null
        // Связь от вендора важнее общей; если ее нет — общая YsLink.
        vendor?.create(gadget, address, scope)?.let { return it }
        return YsLinkDeviceLink(ble = ble, address = address, scope = scope)
    }

    private const val ADDRESS_HEX_LENGTH = 12

    /** "aabbccddeeff" → "AA:BB:CC:DD:EE:FF". На любой другой формат — `null`. */
    internal fun bluetoothAddress(serial: String): String? {
        // Exactly 12 hex digits, either case; a serial with separators or any other length is
        // rejected.
        if (serial.length != ADDRESS_HEX_LENGTH ||
            !serial.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }
        ) return null
        // Example: "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6"; Locale.ROOT keeps uppercasing
        // independent of the device language.
        return serial
            .chunked(2)
            .joinToString(":") { it.uppercase(Locale.ROOT) }
    }
}
