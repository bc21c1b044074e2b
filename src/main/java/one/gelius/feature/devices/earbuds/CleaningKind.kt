package one.gelius.feature.devices.earbuds

/** The two cleaning routines. */
enum class CleaningKind { WATER, DUST }
