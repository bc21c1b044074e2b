/*
 * Names the form field that EmailAuthState.fieldError blames, beside an EmailMessage.
 */
package one.gelius.feature.auth

enum class EmailField { EMAIL, PASSWORD, DISPLAY_NAME }
