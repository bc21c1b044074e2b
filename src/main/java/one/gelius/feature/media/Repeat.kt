package one.gelius.feature.media

/** Looping mode for the play queue. */
enum class Repeat { OFF, ALL, ONE }
