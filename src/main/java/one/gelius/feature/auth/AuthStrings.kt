/*
 * Defines all user-visible text for the auth screens as one interface and supplies two complete
 * implementations, English and Ukrainian, as anonymous singleton objects. Fixed labels are plain
 * properties. Text that embeds a runtime value (an email, a masked destination, a countdown, a
 * code) is a function that interpolates it. Text chosen by an enum (PasswordStrength,
 * EmailMessage, AuthMessage) is a function that maps it with an exhaustive when. A small
 * composable extension at the end collects a StateFlow into Compose state.
 */
package one.gelius.feature.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.StateFlow
import one.gelius.core.designsystem.component.PasswordStrength

/** Copy for the in-flow auth screens. */
interface AuthStrings {
    // Welcome
    val tagline: String
    /**
     * Every member of this interface needs an override in both objects below; the object missing
     * one does not compile.
     */
    val welcomeTitle: String
    val welcomeSubtitle: String
    val continueWithGoogle: String
    val continueWithApple: String
    val continueWithPhone: String
    val continueWithEmail: String
    val orDivider: String
    /**
     * noAccountYet carries prompt and action in one sentence, while noAccountPrompt plus
     * createAccountLink split the same idea into two values; haveAccount versus haveAccountPrompt
     * plus signInLink is the same split.
     */
    val noAccountYet: String
    val createAccountLink: String
    val haveAccount: String
    val signInLink: String
    val legalNote: String

    // Sign in
    val signInTitle: String
    /**
     * Besides sign-in texts, this group also holds the phone-entry and country-picker labels, from
     * continueAction through sendCode.
     */
    val signInSubtitle: String
    val googleShort: String
    val appleShort: String
    val emailLabel: String
    val passwordLabel: String
    /**
     * Labels for the password visibility toggle, one word each in both implementations.
     */
    val showPassword: String
    val hidePassword: String
    /**
     * The six-character minimum is also stated in fieldMessage(PASSWORD_TOO_SHORT) and
     * message(PASSWORD_TOO_WEAK). Each implementation carries these three strings, so changing the
     * rule means editing all six.
     */
    val passwordHint: String
    val forgotPassword: String
    val signInAction: String
    val noAccountPrompt: String
    val continueAction: String
    val chooseCountry: String
    val searchCountry: String
    val cancel: String
    val phoneTitle: String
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
     * Inserts the email exactly as passed, with no masking, unlike codeSentTo and resetCodeSent,
     * which take a destination the caller has already masked.
     */
    fun verifyEmailSubtitle(email: String): String
    val codeTitle: String
    val resend: String
    /**
     * Interpolates the number unchanged and with no plural handling: 30 gives "Another code in
     * 30s" in English and "Новий код через 30 с" in Ukrainian; zero or a negative count is printed
     * as is.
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
    /**
     * Must stay separate from signOut: English uses "Sign out" for both, but the Ukrainian values
     * differ.
     */
    val verifyEmailSignOut: String

    /**
     * Maps each PasswordStrength to a label. NONE yields an empty string in both implementations,
     * so callers get no word for it.
     */
    fun strength(strength: PasswordStrength): String

    /** The masked-echo line under the code field. */
    fun codeSentTo(maskedDestination: String): String

    /** Shown after a password-reset request. */
    fun resetCodeSent(maskedDestination: String): String
    /**
     * Wraps the code into a paste prompt without checking or reformatting it, e.g. 123456 becomes
     * "Paste code: 123456".
     */
    fun pasteCode(code: String): String

    /**
     * Field-level text for the two EmailMessage values. PASSWORD_TOO_SHORT here and
     * PASSWORD_TOO_WEAK in AuthMessage are distinct constants with near-identical copy.
     */
    fun fieldMessage(message: EmailMessage): String
    /**
     * Returns a sentence for any AuthMessage. UNEXPECTED is the generic one, carrying no detail
     * about the failure.
     */
    fun message(message: AuthMessage): String
}

/**
 * English strings for the authentication screens.
 */
val defaultAuthStrings: AuthStrings = object : AuthStrings {
    // The overrides run in a different order than the interface groups, so find a member by name.
    // tagline is identical in both languages.
    override val welcomeTitle = "Sign in to Gelius One"
    override val welcomeSubtitle = "Your gadgets. One space."
    override val continueWithPhone = "Continue with phone"
    override val continueWithEmail = "Continue with email"
    override val continueWithGoogle = "Continue with Google"
    override val continueWithApple = "Continue with Apple"
    override val orDivider = "or"
    // The note names the terms and policy as plain text; this string holds no link targets.
    override val legalNote = "By continuing you agree to the Terms of Use and the Privacy Policy."
    override val tagline = "TECH CONNECTS PEOPLE"
    override val continueAction = "Continue"
    override val usePhoneInstead = "Use my phone number instead"
    override val googleShort = "Google"
    override val appleShort = "Apple"
    override val noAccountPrompt = "Don't have an account yet?"
    override val createAccountLink = "Create an account"
    override val haveAccountPrompt = "Already have an account?"
    override val signInLink = "Sign in"
    override val phoneTitle = "Your phone number"
    // Promises a six-digit code over a named messaging channel. The Ukrainian phoneSubtitle makes
    // the same promise, so both change together if code length or channel changes.
    override val phoneSubtitle = "We will send you a six-digit code on Telegram."
    override val phoneLabel = "Phone number"
    override val phoneHint = "Pick the country on the left, or paste the whole number with its +."
    override val chooseCountry = "Choose a country"
    override val searchCountry = "Search by name or code"
    override val cancel = "Cancel"
    override val sendCode = "Send code"
    override val forgotPassword = "Forgot your password?"
    override val verifyEmailTitle = "Confirm your email"
    override fun verifyEmailSubtitle(email: String) = "We will send a code to $email to make sure the address is yours."
    override val verifyEmailSignOut = "Sign out"
    override val resetTitle = "Reset your password"
    override val resetSubtitle = "Enter your account's email and we will send a code for a new password."
    override val newPasswordLabel = "New password"
    override val resetAction = "Change password"
    // The wording is conditional and never states that an account with this destination exists;
    // the Ukrainian version keeps that form.
    override fun resetCodeSent(maskedDestination: String) = "If an account has $maskedDestination, we have sent it a code."
    override val resetDoneTitle = "Password changed"
    override val resetDoneBody = "Now sign in with the new password. You have been signed out on your other devices."
    override val backToSignIn = "Back to sign in"
    override val codeTitle = "Enter the code"
    override fun pasteCode(code: String) = "Paste code: $code"
    // A masked value such as a***@b.com reads "Sent to a***@b.com"; this function adds no masking
    // of its own.
    override fun codeSentTo(maskedDestination: String) = "Sent to $maskedDestination"
    override fun resendIn(seconds: Int) = "Another code in ${seconds}s"
    override val confirm = "Confirm"
    override val resend = "Send another code"
    override val changeNumber = "Use a different number"
    override val signInTitle = "Sign in"
    override val signInSubtitle = "With the email address on your account."
    override val registerTitle = "Create an account"
    override val registerSubtitle = "It takes a minute."
    override val emailLabel = "Email"
    override val passwordLabel = "Password"
    override val nameLabel = "Name"
    override val nameHint = "Optional — it is what the app calls you."
    override val signInAction = "Sign in"
    override val registerAction = "Create account"
    override val noAccountYet = "No account yet? Create one"
    override val haveAccount = "Already have an account? Sign in"
    override val showPassword = "Show"
    override val hidePassword = "Hide"
    override val passwordHint = "At least 6 characters."
    // Exhaustive over PasswordStrength, so a new level fails to compile until both implementations
    // label it.
    override fun strength(strength: PasswordStrength) = when (strength) {
        PasswordStrength.NONE -> ""
        PasswordStrength.WEAK -> "Weak"
        PasswordStrength.FAIR -> "Fair"
        PasswordStrength.STRONG -> "Strong"
    }
    override val verifyPhoneTitle = "Confirm your number"
    override val verifyPhoneSubtitle = "One last step."
    override val verifyPhoneWhy = "Your phone number identifies your account — for warranty, support and getting back in if you lose access."
    override val signOut = "Sign out"
    override val back = "Back"
    // Covers both EmailMessage constants; a new constant breaks compilation here and in the
    // Ukrainian object.
    override fun fieldMessage(message: EmailMessage) = when (message) {
        EmailMessage.EMAIL_LOOKS_WRONG -> "Check the address — something looks off."
        EmailMessage.PASSWORD_TOO_SHORT -> "Use at least 6 characters."
    }

    // Every AuthMessage is covered here, so a missing one is a compile error.
    override fun message(message: AuthMessage) = when (message) {
        // Does not say which of the two fields is wrong.
        AuthMessage.WRONG_EMAIL_OR_PASSWORD -> "That email and password do not match."
        AuthMessage.PASSWORD_TOO_WEAK -> "The password needs at least 6 characters."
        AuthMessage.EMAIL_ALREADY_REGISTERED -> "That email already has an account — sign in instead."
        AuthMessage.PHONE_NUMBER_INVALID -> "That does not look like a valid phone number."
        AuthMessage.PHONE_ALREADY_USED -> "That number is already on another account."
        AuthMessage.CODE_INCORRECT -> "That code is not right. Try again."
        // Gives no wait time; the text only asks the user to wait.
        AuthMessage.TOO_MANY_ATTEMPTS -> "Too many attempts. Please wait a little."
        AuthMessage.CODE_NOT_DELIVERED -> "We could not send the code. Try again shortly."
        AuthMessage.ACCOUNT_DISABLED -> "This account is disabled."
        AuthMessage.SESSION_ENDED -> "Your session ended. Please sign in again."
        AuthMessage.NO_CONNECTION -> "No connection. Check your network."
        AuthMessage.UNEXPECTED -> "Something went wrong. Please try again."
    }
}

/**
 * Ukrainian copy mirroring the English object member for member. The product name, the tagline,
 * googleShort and appleShort stay in Latin script.
 */
val ukrainianAuthStrings: AuthStrings = object : AuthStrings {
    override val welcomeTitle = "Увійти в Gelius One"
    override val welcomeSubtitle = "Твої гаджети. Один простір."
    override val continueWithPhone = "Продовжити з телефоном"
    override val continueWithEmail = "Продовжити з e-mail"
    override val continueWithGoogle = "Продовжити з Google"
    override val continueWithApple = "Продовжити з Apple"
    override val orDivider = "або"
    override val legalNote = "Продовжуючи, ви приймаєте Умови використання та Політику конфіденційності."
    override val tagline = "TECH CONNECTS PEOPLE"
    override val continueAction = "Продовжити"
    override val usePhoneInstead = "Увійти за номером телефону"
    override val googleShort = "Google"
    override val appleShort = "Apple"
    override val noAccountPrompt = "Ще не маєте акаунта?"
    override val createAccountLink = "Створити акаунт"
    override val haveAccountPrompt = "Вже маєте акаунт?"
    override val signInLink = "Увійти"
    override val phoneTitle = "Ваш номер телефону"
    // Same six-digit promise and channel as the English phoneSubtitle.
    override val phoneSubtitle = "Надішлемо шестизначний код у Telegram."
    override val phoneLabel = "Номер телефону"
    // Unlike the English hint, this says the country is already chosen on the left rather than
    // asking the user to pick it.
    override val phoneHint = "Країну обрано зліва. Можна вставити весь номер разом із +."
    override val chooseCountry = "Оберіть країну"
    override val searchCountry = "Пошук за назвою чи кодом"
    override val cancel = "Скасувати"
    override val sendCode = "Надіслати код"
    override val forgotPassword = "Забули пароль?"
    override val verifyEmailTitle = "Підтвердіть email"
    override fun verifyEmailSubtitle(email: String) = "Надішлемо код на $email, щоб переконатися, що адреса ваша."
    // Differs from signOut (Вийти) below, while English uses the same text for both.
    override val verifyEmailSignOut = "Вийти з акаунта"
    override val resetTitle = "Скидання пароля"
    override val resetSubtitle = "Вкажіть email акаунта: надішлемо код для нового пароля."
    override val newPasswordLabel = "Новий пароль"
    override val resetAction = "Змінити пароль"
    // Refers to the destination as an address and keeps the conditional wording of the English
    // version.
    override fun resetCodeSent(maskedDestination: String) = "Якщо акаунт із адресою $maskedDestination існує, ми надіслали на неї код."
    override val resetDoneTitle = "Пароль змінено"
    override val resetDoneBody = "Тепер увійдіть із новим паролем. На інших пристроях вас розлогінено."
    override val backToSignIn = "До входу"
    override val codeTitle = "Введіть код"
    override fun pasteCode(code: String) = "Вставити код: $code"
    override fun codeSentTo(maskedDestination: String) = "Надіслано на $maskedDestination"
    // Puts a space before the unit letter, unlike the English form.
    override fun resendIn(seconds: Int) = "Новий код через $seconds с"
    override val confirm = "Підтвердити"
    override val resend = "Надіслати код ще раз"
    override val changeNumber = "Інший номер"
    override val signInTitle = "Вхід"
    override val signInSubtitle = "За адресою, вказаною в акаунті."
    override val registerTitle = "Створити акаунт"
    override val registerSubtitle = "Це займе хвилину."
    override val emailLabel = "Електронна пошта"
    override val passwordLabel = "Пароль"
    override val nameLabel = "Ім'я"
    override val nameHint = "Необов'язково — так до вас звертатиметься застосунок."
    override val signInAction = "Увійти"
    override val registerAction = "Створити акаунт"
    override val noAccountYet = "Ще немає акаунта? Створити"
    override val haveAccount = "Вже є акаунт? Увійти"
    override val showPassword = "Показати"
    override val hidePassword = "Сховати"
    override val passwordHint = "Щонайменше 6 символів."
    override fun strength(strength: PasswordStrength) = when (strength) {
        PasswordStrength.NONE -> ""
        PasswordStrength.WEAK -> "Слабкий"
        PasswordStrength.FAIR -> "Непоганий"
        PasswordStrength.STRONG -> "Надійний"
    }
    override val verifyPhoneTitle = "Підтвердьте номер"
    override val verifyPhoneSubtitle = "Останній крок."
    override val verifyPhoneWhy = "Номер телефону ідентифікує ваш акаунт — для гарантії, підтримки та відновлення доступу."
    override val signOut = "Вийти"
    override val back = "Назад"
    override fun fieldMessage(message: EmailMessage) = when (message) {
        EmailMessage.EMAIL_LOOKS_WRONG -> "Перевірте адресу — щось не так."
        EmailMessage.PASSWORD_TOO_SHORT -> "Використайте щонайменше 6 символів."
    }

    // Every AuthMessage is covered here, so a missing one is a compile error.
    override fun message(message: AuthMessage) = when (message) {
        // Spells it e-mail, as continueWithEmail does, while verifyEmailTitle and resetSubtitle
        // write email; both forms appear in this object.
        AuthMessage.WRONG_EMAIL_OR_PASSWORD -> "E-mail і пароль не збігаються."
        AuthMessage.PASSWORD_TOO_WEAK -> "Пароль має містити щонайменше 6 символів."
        AuthMessage.EMAIL_ALREADY_REGISTERED -> "Такий e-mail вже зареєстрований — увійдіть."
        AuthMessage.PHONE_NUMBER_INVALID -> "Це не схоже на дійсний номер телефону."
        AuthMessage.PHONE_ALREADY_USED -> "Цей номер уже прив'язаний до іншого акаунта."
        AuthMessage.CODE_INCORRECT -> "Код неправильний. Спробуйте ще раз."
        AuthMessage.TOO_MANY_ATTEMPTS -> "Забагато спроб. Зачекайте трохи."
        AuthMessage.CODE_NOT_DELIVERED -> "Не вдалося надіслати код. Спробуйте трохи пізніше."
        AuthMessage.ACCOUNT_DISABLED -> "Цей акаунт вимкнено."
        AuthMessage.SESSION_ENDED -> "Сесія завершилась. Увійдіть ще раз."
        AuthMessage.NO_CONNECTION -> "Немає зв'язку. Перевірте мережу."
        AuthMessage.UNEXPECTED -> "Щось пішло не так. Спробуйте ще раз."
    }
}

// Collects the flow as Compose state with the default coroutine context.
@Composable
fun <T> StateFlow<T>.collectAsStateCompat(): State<T> =
    collectAsState()
