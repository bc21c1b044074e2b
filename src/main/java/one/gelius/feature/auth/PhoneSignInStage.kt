package one.gelius.feature.auth

/** Стадия входа по номеру телефона: ввод номера → ввод кода → конечное состояние. */
enum class PhoneSignInStage { ENTER_NUMBER, ENTER_CODE, DONE }
