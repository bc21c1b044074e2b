/*
 * Steps of the phone-attach flow: number entry, code entry, then done.
 */
package one.gelius.feature.auth

internal enum class VerifyPhoneStage { ENTER_NUMBER, ENTER_CODE, DONE }
