/*
 * Supplies the app's text inputs. GeliusTextField wraps OutlinedTextField with the shared shape
 * and full width, PasswordField builds on it with a visibility toggle, and CodeField is a separate
 * OutlinedTextField for numeric one-time codes. All three show the value passed in and report
 * edits through their callbacks, so the caller must feed the changed value back. The only state
 * kept here is PasswordField's shown flag.
 */
package one.gelius.core.designsystem.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.em

/** Single-line outlined field, full width; [error] replaces [supportingText] and marks the field. */
@Composable
fun GeliusTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    placeholder: String? = null,
    error: String? = null,
    supportingText: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // An error wins over help text: with error "Too short" and supportingText "8+ characters",
    // only "Too short" shows. With both null, no supporting slot is passed at all.
    val below = error ?: supportingText
    // placeholder and supportingText become composable slots only when they have text. isError
    // follows error alone, so supportingText never marks the field. singleLine is always on.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        supportingText = below?.let { { Text(it) } },
        isError = error != null,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = MaterialTheme.shapes.medium,
    )
}

/** Password field with a show/hide toggle; the text starts hidden. */
@Composable
fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    showPasswordDescription: String,
    hidePasswordDescription: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    error: String? = null,
    supportingText: String? = null,
    imeAction: ImeAction = ImeAction.Done,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    leadingIcon: (@Composable () -> Unit)? = null,
) {
    // rememberSaveable keeps the shown choice across configuration changes such as rotation. It
    // starts false, so the text is masked at first.
    var shown by rememberSaveable { mutableStateOf(false) }
    // KeyboardType.Password is set whether or not the text is shown; toggling changes only the
    // visual mask.
    GeliusTextField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        modifier = modifier,
        enabled = enabled,
        error = error,
        supportingText = supportingText,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = imeAction),
        keyboardActions = keyboardActions,
        visualTransformation = if (shown) VisualTransformation.None else PasswordVisualTransformation(),
        leadingIcon = leadingIcon,
        trailingIcon = {
            IconButton(onClick = { shown = !shown }) {
                // The icon and its description name the action a tap will take. While shown they
                // are the crossed-out eye and hidePasswordDescription; while hidden, the open eye
                // and showPasswordDescription.
                Icon(
                    imageVector = if (shown) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                    contentDescription = if (shown) hidePasswordDescription else showPasswordDescription,
                )
            }
        },
    )
}

/**
 * One-time code entry: keeps digits only, at most [length] of them, and calls [onComplete] when
 * typing fills the last one.
 */
@Composable
fun CodeField(
    code: String,
    onCodeChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isError: Boolean = false,
    length: Int = 6,
    onComplete: (() -> Unit)? = null,
) {
    // Each edit is cleaned before it reaches onCodeChange: with length 6, pasting "12-34 567"
    // gives "123456". onComplete fires only when the cleaned code is full and differs from the
    // current one. A seventh digit typed onto "123456" is trimmed back to the same "123456", so it
    // does not fire again. The Done key fires onComplete only when the code already held is full.
    OutlinedTextField(
        value = code,
        onValueChange = { typed ->
            val digits = typed.filter { it.isDigit() }.take(length)
            onCodeChange(digits)
            if (digits.length == length && digits != code) onComplete?.invoke()
        },
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        isError = isError,
        textStyle = MaterialTheme.typography.headlineMedium.copy(textAlign = TextAlign.Center, letterSpacing = 0.3.em),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { if (code.length == length) onComplete?.invoke() }),
        singleLine = true,
        shape = MaterialTheme.shapes.medium,
    )
}
