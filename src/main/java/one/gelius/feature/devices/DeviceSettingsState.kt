package one.gelius.feature.devices

import kotlinx.serialization.json.JsonElement

import one.gelius.protocol.GestureSpec
import one.gelius.protocol.SettingField
import one.gelius.protocol.SettingsForm

/**
 * The device's own settings.
 *
 * [serverValues] is what [values] is compared against to decide [dirty]. [pendingOnDevice] holds
 * what was just asked of the gadget and is shown ahead of [values].
 */
data class DeviceSettingsState(
    val form: SettingsForm = SettingsForm(emptyList()),
    val values: Map<String, JsonElement> = emptyMap(),
    val serverValues: Map<String, JsonElement> = emptyMap(),
    val revision: Int = 0,
    val loading: Boolean = false,
    val saving: Boolean = false,
    val loaded: Boolean = false,
    val gestures: GestureSpec? = null,
    val hasProfile: Boolean = false,
    val pendingOnDevice: Map<String, JsonElement> = emptyMap(),
    val message: DeviceMessage? = null,
    val saved: Boolean = false,
    val removing: Boolean = false,
) {
    /**
     * Plain map equality, so a field set back to its server value leaves the form clean again,
     * while a key present on one side only still counts as a change.
     */
    val dirty: Boolean get() = values != serverValues

    /** True once loaded or once the form has any fields. */
    val ready: Boolean get() = loaded || form.fields.isNotEmpty()

    /**
     * Stays true while a change is unsent, being saved, or still awaited from the gadget.
     */
    val applying: Boolean get() = saving || dirty || pendingOnDevice.isNotEmpty()

    /**
     * What a field presents as: the value just asked of the gadget, else the current value,
     * else the default.
     */
    fun valueOf(field: SettingField): JsonElement? =
        pendingOnDevice[field.key] ?: values[field.key] ?: field.defaultValue()
}
