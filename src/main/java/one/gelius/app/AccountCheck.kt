/*
 * Enumerates four account-check states: pending, needing a phone, needing an email, or ready.
 */
package one.gelius.app

enum class AccountCheck { PENDING, NEEDS_PHONE, NEEDS_EMAIL, READY }
