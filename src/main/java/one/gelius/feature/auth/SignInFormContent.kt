/*
 * Renders the email sign-in or registration form as a series of children placed directly into the
 * caller's ColumnScope: a title block, the email form, an "or" divider, then the phone and social
 * entry points. It holds no state of its own. Every value shown comes from EmailAuthState and
 * SocialAuthState, and every edit or action goes to EmailAuthController, SocialAuthController or
 * the two callbacks. The registering flag switches the title, password hint and IME action, and
 * swaps the forgot-password link for the name field. Field errors come from a single fieldError
 * pair, so at most one field shows an error at a time.
 */
package one.gelius.feature.auth

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign

import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusSpacing
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GeliusOutlinedButton
import one.gelius.core.designsystem.component.GeliusTextButton
import one.gelius.core.designsystem.component.GeliusTextField
import one.gelius.core.designsystem.component.LabeledDivider
import one.gelius.core.designsystem.component.PasswordField
import one.gelius.core.designsystem.component.SocialButton
import one.gelius.core.designsystem.component.SocialProvider as DsSocialProvider

/**
 * Основное тело формы: брендированный заголовок с подзаголовком, email/пароль +
 * ссылка сброса пароля (вход) или поле имени (регистрация), баннер и основная
 * кнопка, затем вход телефоном и социальные кнопки.
 */
@Composable
internal fun ColumnScope.SignInFormContent(
    spacing: GeliusSpacing,
    strings: AuthStrings,
    registering: Boolean,
    email: EmailAuthController,
    busy: Boolean,
    form: EmailAuthState,
    onForgotPassword: (String) -> Unit,
    socialState: SocialAuthState,
    onChoosePhone: () -> Unit,
    social: SocialAuthController,
) {
    // The title block is a column of its own with tiny, centred spacing, so its gap does not
    // depend on the spacing of the outer scope.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(spacing.tiny),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The brand name is a fixed literal rather than a value from strings, so it stays the same
        // in every language while the title text changes with the mode.
        BrandedTitle(
            title = if (registering) strings.registerTitle else strings.welcomeTitle,
            brandName = "Gelius One",
        )
        // The subtitle is the same in sign-in and registration modes.
        Text(
            text = strings.welcomeSubtitle,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }

    // A fixed large gap separates the title block from the form fields.
    Spacer(Modifier.height(spacing.large))

    // The form fields share medium spacing and are start-aligned, so error and supporting texts
    // line up on the left.
    Column(
        verticalArrangement = Arrangement.spacedBy(spacing.medium),
        horizontalAlignment = Alignment.Start,
    ) {
        // The error shows only when fieldError names EMAIL; its second part is turned into text by
        // strings.fieldMessage. For example, a fieldError of (PASSWORD, x) gives null here and x
        // under the password field instead.
        GeliusTextField(
            value = form.email,
            onValueChange = email::onEmailChanged,
            label = strings.emailLabel,
            enabled = !busy,
            error = form.fieldError?.takeIf { it.first == EmailField.EMAIL }?.second?.let(strings::fieldMessage),
            keyboardOptions =
                KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next,
                ),
            leadingIcon = { Icon(Icons.Outlined.Email, contentDescription = null) },
        )

        // Only onGo is defined. It matches the Go action used in sign-in mode, while registration
        // sets Next because the name field follows.
        PasswordField(
            value = form.password,
            onValueChange = email::onPasswordChanged,
            label = strings.passwordLabel,
            error = form.fieldError?.takeIf { it.first == EmailField.PASSWORD }?.second?.let(strings::fieldMessage),
            supportingText = if (registering) strings.passwordHint else null,
            enabled = !busy,
            imeAction = if (registering) ImeAction.Next else ImeAction.Go,
            keyboardActions = KeyboardActions(onGo = { email.submit() }),
            leadingIcon = { Icon(Icons.Outlined.Lock, contentDescription = null) },
            showPasswordDescription = strings.showPassword,
            hidePasswordDescription = strings.hidePassword,
        )

        // Для входа — ссылка «Забыли пароль?», для регистрации — поле имени.
        AnimatedVisibility(
            visible = !registering,
            enter = fadeIn(GeliusMotion.normal()) + expandVertically(GeliusMotion.normal()),
            exit = fadeOut(GeliusMotion.quick()) + shrinkVertically(GeliusMotion.quick()),
        ) {
            // The link passes whatever email is currently typed, which may be empty. It is
            // disabled while either the outer busy flag or form.busy is set.
            GeliusTextButton(
                text = strings.forgotPassword,
                onClick = { onForgotPassword(form.email) },
                enabled = !busy && !form.busy,
            )
        }

        // The name field is hidden during sign-in, but form.displayName keeps its value. Entering
        // uses the normal duration and leaving uses the quick one, as the forgot-password link
        // does.
        AnimatedVisibility(
            visible = registering,
            enter = fadeIn(GeliusMotion.normal()) + expandVertically(GeliusMotion.normal()),
            exit = fadeOut(GeliusMotion.quick()) + shrinkVertically(GeliusMotion.quick()),
        ) {
            GeliusTextField(
                value = form.displayName,
                onValueChange = email::onDisplayNameChanged,
                label = strings.nameLabel,
                enabled = !busy,
                error = form.fieldError?.takeIf { it.first == EmailField.DISPLAY_NAME }?.second?.let(strings::fieldMessage),
                keyboardOptions =
                    KeyboardOptions(
                        capitalization = KeyboardCapitalization.Words,
                        imeAction = ImeAction.Next,
                    ),
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // A message from the email form takes precedence over the social one; when both are null
        // the banner gets null text.
        GeliusBanner(text = (form.message ?: socialState.message)?.let(strings::message))

        // The button is enabled only when the form allows submitting and no social sign-in is
        // running. Its spinner follows form.busy rather than the outer busy flag.
        GeliusButton(
            text = if (registering) strings.registerAction else strings.continueAction,
            onClick = email::submit,
            enabled = form.canSubmit && !socialState.busy,
            loading = form.busy,
        )
    }

    // The divider gets large vertical padding, separating the email form from the other sign-in
    // options.
    LabeledDivider(
        text = strings.orDivider,
        modifier = Modifier.padding(vertical = spacing.large),
    )

    Column(
        verticalArrangement = Arrangement.spacedBy(spacing.medium),
        horizontalAlignment = Alignment.Start,
    ) {
        // Вторичный вход телефоном.
        GeliusOutlinedButton(
            text = strings.usePhoneInstead,
            onClick = onChoosePhone,
            modifier = Modifier.testTag("use-phone"),
            enabled = !busy,
            leading = { Icon(Icons.Outlined.Phone, contentDescription = null, tint = GeliusSpace.blue) },
        )

        // Доступные провайдеры — раскладываем поровну.
        val providers = buildList {
            // Providers are checked in a fixed order, Google then Apple, and availability is asked
            // again on each recomposition.
            if (social.isAvailable(SocialProvider.GOOGLE)) add(SocialProvider.GOOGLE)
            if (social.isAvailable(SocialProvider.APPLE)) add(SocialProvider.APPLE)
        }
        // When no provider is available the row is left out completely rather than shown empty.
        if (providers.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(spacing.medium),
            ) {
                if (SocialProvider.GOOGLE in providers) {
                    // Each button takes weight 1f, so a single provider fills the width and two
                    // split it evenly. The feature enum value is mapped to the design-system enum,
                    // and the spinner shows while this provider is pending.
                    SocialButton(
                        provider = DsSocialProvider.GOOGLE,
                        text = strings.googleShort,
                        onClick = { social.signIn(SocialProvider.GOOGLE) },
                        enabled = !busy,
                        loading = socialState.pending == SocialProvider.GOOGLE,
                        modifier = Modifier.weight(1f),
                    )
                }
                if (SocialProvider.APPLE in providers) {
                    // The Apple button is built the same way as the Google one, and the same
                    // weight rule applies.
                    SocialButton(
                        provider = DsSocialProvider.APPLE,
                        text = strings.appleShort,
                        onClick = { social.signIn(SocialProvider.APPLE) },
                        enabled = !busy,
                        loading = socialState.pending == SocialProvider.APPLE,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }

    }
}
