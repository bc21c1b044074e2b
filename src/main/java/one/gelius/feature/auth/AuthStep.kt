/*
 * Steps that can remain after auth, each tied to a string key; parse maps keys in order and drops
 * any key it does not know.
 */
package one.gelius.feature.auth

enum class AuthStep(val key: String) {
    VERIFY_PHONE("verify_phone"),
    VERIFY_EMAIL("verify_email"),
    ;

    companion object {
        private val byKey = entries.associateBy { it.key }

        fun parse(keys: List<String>): List<AuthStep> = keys.mapNotNull { byKey[it] }
    }
}
