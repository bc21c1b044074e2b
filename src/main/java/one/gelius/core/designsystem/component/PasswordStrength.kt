/*
 * Ordered password strength levels, from no rating through weak and fair to strong.
 */
package one.gelius.core.designsystem.component

enum class PasswordStrength {
    NONE,
    WEAK,
    FAIR,
    STRONG,
}
