/*
 * Stages for PasswordResetController: requestCode reaches ENTER_CODE, submit reaches DONE.
 */
package one.gelius.feature.auth

enum class PasswordResetStage { ENTER_EMAIL, ENTER_CODE, DONE }
