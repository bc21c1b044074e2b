package one.gelius.feature.devices

/** A gadget as the warranty screens see it: name, photo, state and when it ends. */
data class GadgetWarranty(
    val deviceId: String,
    val name: String,
    val imageUrl: String,
    val state: WarrantyState,
    /** The date the warranty ends, or null. */
    val endsAt: String?,
    /** Days left, or null. */
    val daysLeft: Int? = null,
)
