package one.gelius.protocol

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

/** The gesture lists the device advertises (its profile `parameters.gestures` block) —
 *  the keys you can press and the actions you can put on a press. `null` if this device
 *  doesn't advertise any. */
fun DeviceProfile.gestureSpec(): GestureSpec? {
    // A missing or non-object "gestures" entry yields null rather than an empty spec, so callers
    // can tell "not advertised" apart from "advertised but empty".
    val g = parameters?.get("gestures") as? JsonObject ?: return null
    return GestureSpec(
        keys = names(g, "keys"),
        actions = names(g, "actions"),
        functions = names(g, "functions"),
    )
}

/** Entries without an integer id or a non-blank label are skipped. */
private fun names(g: JsonObject, key: String): List<GestureName> =
    (g[key] as? JsonArray).orEmpty().mapNotNull { e ->
        val o = runCatching { e.jsonObject }.getOrNull() ?: return@mapNotNull null
        // Non-object entries were already dropped above; a missing id or one that doesn't parse as
        // an Int also drops the whole entry.
        val gid = (o["id"] as? JsonPrimitive)?.intOrNull ?: return@mapNotNull null
        // A JSON null label gives null content, so it is skipped like a blank one.
        val label = (o["label"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
            ?: return@mapNotNull null
        GestureName(gid, label)
    }
