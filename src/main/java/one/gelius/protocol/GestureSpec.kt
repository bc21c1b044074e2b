package one.gelius.protocol

/** A press/touch gesture is two independent things: what to **press** (keys) and what
 *  to **do** with it (actions). Each list comes from the device's profile
 *  (`gestures.keys` / `.actions` / `.functions`); an entry's id is looked up to get its label. */
data class GestureSpec(
    val keys: List<GestureName> = emptyList(),
    val actions: List<GestureName> = emptyList(),
    /** The device's own functions; the device advertises these. */
    val functions: List<GestureName> = emptyList(),
) {
    /**
     * The first entry with a matching id wins, so later duplicates are never shown. An unknown id
     * gives null rather than a fallback label.
     */
    fun keyLabel(id: Int): String? = keys.firstOrNull { it.id == id }?.label

    fun actionLabel(id: Int): String? = actions.firstOrNull { it.id == id }?.label

    fun functionLabel(id: Int): String? = functions.firstOrNull { it.id == id }?.label

    /**
     * Only functions decide this; a profile with keys and actions but no functions still reports
     * false.
     */
    val canChoose: Boolean get() = functions.isNotEmpty()
}

/** One entry of a gesture list: its id on the device and the label shown for it. */
data class GestureName(val id: Int, val label: String)
