package one.gelius.feature.devices

import one.gelius.feature.devices.earbuds.EarbudsStrings

/** Every word the device area shows. */
interface DeviceStrings {
    val devicesTitle: String
    val empty: String
    val bluetoothPermission: String
    val allowBluetooth: String
    val bluetoothUnsupported: String
    val bluetoothOff: String
    val catalogueTitle: String
    val catalogueAll: String
    val catalogueSubtitle: String
    val comingSoon: String
    val catalogueEmpty: String
    val nothingFound: String
    val categoryEmpty: String
    val retry: String
    val cancel: String
    val allAlreadyAdded: String
    fun battery(percent: Int): String
    fun firmware(version: String): String
    val searching: String
    val scanAgain: String
    val diagnosticsCopy: String
    val diagnosticsCopied: String
    /**
     * Turns a device message into the text shown for it; every message the area can raise must
     * have wording here.
     */
    fun message(message: DeviceMessage): String

    val linkConnecting: String
    /**
     * The firmware may be null when the connected gadget has not reported a version, so the
     * wording must read well without one.
     */
    fun linkConnected(firmware: String?): String
    fun linkFailure(reason: LinkFailure): String
    val linkRetry: String
    val diagnosticsHint: String
    /**
     * Wording for the earbuds screens is kept in its own set and reached through this one.
     */
    val earbuds: EarbudsStrings
    val addDevice: String
    val addThisDevice: String
    val unrecognisedDevice: String
    val appControlled: String
    val addDeviceTitle: String
    val addDeviceHint: String

    val warrantyTitle: String
    val warrantyStatusLabel: String
    /**
     * The end date may be null, so each warranty state needs wording that stands without a date.
     */
    fun warrantyUntil(state: WarrantyState, endsAt: String?): String
    /**
     * Days left may be null, as in GadgetWarranty, so the text must cover an unknown count.
     */
    fun warrantyDaysLeft(days: Int?): String
    val warrantyActivate: String
    val warrantyEmpty: String
    val warrantyLoadFailed: String
    fun warrantyStateName(state: WarrantyState): String
    val warrantyTermHint: String
    val remove: String
    val settingsTitle: String
    val updateToChange: String
    val save: String
    val saved: String
    val discard: String
    val noSettings: String
    val showDiagnostics: String
    val hideDiagnostics: String
}
