package one.gelius.feature.auth

/**
 * Какую из двух парных операций показывает экран «вход по email».
 *
 * Введённые email и пароль при переключении режима сохраняются (см.
 * [EmailAuthController.switchTo]).
 */
enum class EmailAuthMode {
    /**
     * Order matters only to code that reads ordinals; the controller switches by name.
     */
    SIGN_IN,
    REGISTER,
}
