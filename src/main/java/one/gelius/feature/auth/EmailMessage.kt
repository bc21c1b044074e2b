package one.gelius.feature.auth

/** What is to blame for a bad field. */
enum class EmailMessage { EMAIL_LOOKS_WRONG, PASSWORD_TOO_SHORT }
