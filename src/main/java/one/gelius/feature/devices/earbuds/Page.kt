package one.gelius.feature.devices.earbuds

/** In-app section the buds screen is showing. */
enum class Page { MAIN, EQUALIZER, GESTURES, FIND, CLEANING }
