package one.gelius.feature.devices

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

import one.gelius.protocol.SettingField

/** The value a field is left at until the owner changes it. */
fun SettingField.defaultValue(): JsonElement? = when (this) {
    is SettingField.Toggle -> default?.let(::JsonPrimitive)
    is SettingField.Choice -> default?.let(::JsonPrimitive)
    is SettingField.Text -> default?.let(::JsonPrimitive)
    is SettingField.Range -> default?.let {
        // An integer-only range gives a whole number, so 3.0 becomes 3 and 2.7 is cut to 2, not
        // rounded.
        JsonPrimitive(if (integerOnly) it.toInt() else it)
    }
}
