package one.gelius.feature.devices

/**
 * How complete a gadget's experience is in the Gelius app.
 */
enum class AppSupport {
    /** Not supported. */
    NONE,
    /** Not supported yet. */
    COMING_SOON,
    /** Supported by the app. */
    AVAILABLE,
}
