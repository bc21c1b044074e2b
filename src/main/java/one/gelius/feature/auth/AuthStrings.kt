package one.gelius.feature.auth

import one.gelius.core.designsystem.component.PasswordStrength

/** Copy for the in-flow auth screens. */
interface AuthStrings {
    // Welcome
    val tagline: String
    val welcomeTitle: String
    val welcomeSubtitle: String
    val continueWithGoogle: String
    val continueWithApple: String
    val continueWithEmail: String
    val orDivider: String
    val noAccountYet: String
    val createAccountLink: String
    val haveAccount: String
    val signInLink: String
    val legalNote: String

    // Sign in
    val signInTitle: String
    val signInSubtitle: String
    val googleShort: String
    val appleShort: String
    val emailLabel: String
    val passwordLabel: String
    val forgotPassword: String
    val signInAction: String
    val noAccountPrompt: String
    val continueAction: String
    val chooseCountry: String
    val searchCountry: String
    val phoneLabel: String
    val phoneHint: String
    val phoneSubtitle: String
    val sendCode: String

    // Register
    val registerTitle: String
    val registerSubtitle: String
    val nameLabel: String
    val nameHint: String
    val newPasswordLabel: String
    val registerAction: String
    val haveAccountPrompt: String
    val verifyEmailTitle: String
    /**
     * Takes the address so it can appear in the subtitle.
     */
    fun verifyEmailSubtitle(email: String): String
    val resend: String
    /**
     * Gives the countdown text shown while resending is not yet allowed.
     */
    fun resendIn(seconds: Int): String

    // Reset
    val resetTitle: String
    val resetSubtitle: String
    val resetAction: String
    val backToSignIn: String
    val resetDoneTitle: String
    val resetDoneBody: String

    // Verify phone
    val verifyPhoneTitle: String
    val verifyPhoneSubtitle: String
    val verifyPhoneWhy: String
    val usePhoneInstead: String
    val changeNumber: String
    val confirm: String
    val back: String
    val signOut: String
    val verifyEmailSignOut: String

    /**
     * Gives the label for each PasswordStrength level.
     */
    fun strength(strength: PasswordStrength): String

    /** The masked-echo line under the code field. */
    fun codeSentTo(maskedDestination: String): String

    /** Shown after a password-reset request. */
    fun resetCodeSent(maskedDestination: String): String
    /**
     * Builds the text for offering a code, presumably one read from the clipboard.
     */
    fun pasteCode(code: String): String

    fun fieldMessage(message: EmailMessage): String
    fun message(message: AuthMessage): String
}
