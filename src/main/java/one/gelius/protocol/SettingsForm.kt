package one.gelius.protocol

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The UI-agnostic model for dynamic Settings: a sealed tree the Settings
 * screen renders. It is not a JSON Schema library:
 * [parseSettingsForm] turns the supported subset into this tree and records
 * the rest as [SettingsForm.unsupported].
 */
sealed interface SettingField {
    val key: String
    val title: String
    val description: String?
    val required: Boolean

    /** A selection among the schema's `enum` values. */
    data class Choice(
        override val key: String,
        override val title: String,
        override val description: String?,
        override val required: Boolean,
        val options: List<Option>,
        val default: String?,
    ) : SettingField {
        /** A select option. [value] stays the raw enum token. */
        data class Option(
            val value: String,
            /** Friendly name, or the raw token when absent. */
            val label: String,
            val description: String?,
        )
    }

    data class Range(
        override val key: String,
        override val title: String,
        override val description: String?,
        override val required: Boolean,
        val min: Double,
        val max: Double,
        val step: Double?,
        val integerOnly: Boolean,
        val default: Double?,
    ) : SettingField

    data class Text(
        override val key: String,
        override val title: String,
        override val description: String?,
        override val required: Boolean,
        val maxLength: Int?,
        val default: String?,
    ) : SettingField

    data class Toggle(
        override val key: String,
        override val title: String,
        override val description: String?,
        override val required: Boolean,
        val default: Boolean?,
    ) : SettingField
}

/**
 * The parsed Settings surface. [unsupported] lists the raw property keys the
 * schema used that cannot be turned into a [SettingField].
 */
data class SettingsForm(
    val fields: List<SettingField>,
    val unsupported: List<String> = emptyList(),
)

/**
 * Parses a settings JSON schema into a [SettingsForm].
 *
 * Every property that cannot be turned into a field is listed in
 * [SettingsForm.unsupported].
 */
fun parseSettingsForm(schema: JsonObject?): SettingsForm {
    /**
     * A missing schema or one without a properties object gives an empty form with nothing listed
     * as unsupported.
     */
    if (schema == null) return SettingsForm(emptyList())
    val properties = schema["properties"] as? JsonObject ?: return SettingsForm(emptyList())
    /**
     * Required names that are JSON null are skipped; a non-primitive entry makes jsonPrimitive
     * throw.
     */
    val required = (schema["required"] as? JsonArray)
        ?.mapNotNull { it.jsonPrimitive.contentOrNullSafe() }
        ?.toSet() ?: emptySet()

    val fields = mutableListOf<SettingField>()
    val unsupported = mutableListOf<String>()
    /**
     * Fields keep the iteration order of the properties object.
     */
    for ((key, raw) in properties) {
        // A property whose value is not an object, such as a boolean schema, is listed as
        // unsupported.
        val spec = raw as? JsonObject
        if (spec == null) {
            unsupported += key
            continue
        }
        // An enum is checked before type, so a string or number property with an enum always
        // becomes a Choice.
        val field = spec.toField(key, key in required)
        if (field == null) unsupported += key else fields += field
    }
    return SettingsForm(fields, unsupported)
}

private fun JsonObject.toField(key: String, required: Boolean): SettingField? {
    val title = (this["title"] as? JsonPrimitive)?.contentOrNullSafe() ?: key
    val description = (this["description"] as? JsonPrimitive)?.contentOrNullSafe()
    val type = (this["type"] as? JsonPrimitive)?.contentOrNullSafe()

    (this["enum"] as? JsonArray)?.let { enum ->
        val names = (this["enumNames"] as? JsonArray)?.map { (it as? JsonPrimitive)?.contentOrNullSafe() } ?: emptyList()
        // Blank descriptions become null so an option never shows an empty subtitle; blank
        // enumNames are kept as given.
        val descs = (this["enumDescriptions"] as? JsonArray)
            ?.map { (it as? JsonPrimitive)?.contentOrNullSafe()?.takeIf(String::isNotBlank) } ?: emptyList()
        val options = enum.mapIndexedNotNull { i, el ->
            val token = (el as? JsonPrimitive)?.contentOrNullSafe() ?: return@mapIndexedNotNull null
            // Labels and descriptions pair with enum values by index before dropping; a skipped
            // value does not shift later names, and a short enumNames list falls back to the raw
            // token.
            SettingField.Choice.Option(token, names.getOrNull(i) ?: token, descs.getOrNull(i))
        }
        // Enum values that are not primitives, or are JSON null, are dropped, so an enum of only
        // those yields no field and the key goes to unsupported.
        if (options.isEmpty()) return null // no usable enum values: unsupported
        return SettingField.Choice(
            key, title, description, required, options,
            default = (this["default"] as? JsonPrimitive)?.contentOrNullSafe(),
        )
    }

    return when (type) {
        "string" -> {
            // A non-integer maxLength is ignored, leaving the text unbounded.
            val maxLength = (this["maxLength"] as? JsonPrimitive)?.intOrNull
            SettingField.Text(key, title, description, required, maxLength, (this["default"] as? JsonPrimitive)?.contentOrNullSafe())
        }
        "integer", "number" -> {
            // A missing or non-numeric bound returns null, so numbers without both minimum and
            // maximum are listed as unsupported.
            val min = (this["minimum"] as? JsonPrimitive)?.doubleOrNull ?: return null
            val max = (this["maximum"] as? JsonPrimitive)?.doubleOrNull ?: return null
            // A range needs both bounds and min strictly below max; equal or reversed bounds make
            // the property unsupported rather than a slider with no span.
            if (min >= max) return null
            SettingField.Range(
                key, title, description, required, min, max,
                step = (this["multipleOf"] as? JsonPrimitive)?.doubleOrNull,
                integerOnly = type == "integer",
                default = (this["default"] as? JsonPrimitive)?.doubleOrNull,
            )
        }
        "boolean" -> SettingField.Toggle(
            key, title, description, required,
            default = (this["default"] as? JsonPrimitive)?.booleanOrNull,
        )
        else -> null // missing or any other type: unsupported
    }
}

/**
 * JsonNull is itself a JsonPrimitive whose content is the text "null"; mapping it to null keeps
 * that text out of titles, tokens and defaults.
 */
private fun JsonPrimitive.contentOrNullSafe(): String? =
    if (this is JsonNull) null else content

/** Build the parsed Settings form from the profile's settings schema. */
fun DeviceProfile.settingsForm(): SettingsForm = parseSettingsForm(settingsSchema?.jsonObject)
