@file:JvmName("VerifyPhoneControllerKt")

package one.gelius.feature.auth

import one.gelius.core.network.asApiError

/** Maps a failure to a user-facing message, falling back to UNEXPECTED. */
fun Throwable.toAuthMessage(): AuthMessage = asApiError()?.toMessage() ?: AuthMessage.UNEXPECTED

/**
 * Keeps phone, country and national in step; all three always come from one parsed number.
 */
internal fun VerifyPhoneState.withNumber(number: PhoneNumber): VerifyPhoneState =
    copy(phone = number.e164, country = number.country.iso, national = number.national)
