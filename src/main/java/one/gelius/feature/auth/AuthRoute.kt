package one.gelius.feature.auth

/** The in-flow routes of the auth screens. */
internal enum class AuthRoute {
    SIGN_IN,
    PHONE,
    RESET,
}
