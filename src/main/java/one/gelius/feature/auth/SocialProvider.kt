package one.gelius.feature.auth

/** The providers the sign-in buttons wire up. */
enum class SocialProvider { GOOGLE, APPLE }
