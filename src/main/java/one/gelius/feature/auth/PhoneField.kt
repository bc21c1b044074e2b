/*
 * Renders a phone number input whose text is the raw national number, with the selected country's
 * mask applied only at display time. A clickable flag-and-dial chip sets local `choosing` state,
 * which brings up a searchable country dialog. Picking a country closes the dialog and reports
 * only its ISO code through `onCountry`, so the caller must supply the new `Country` for the chip
 * and mask to change. Dismissing or cancelling just closes the dialog.
 */
package one.gelius.feature.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.GeliusTextField

/**
 * International phone field with a country-flag selector. The typed text is the national number, shown
 * through the country's mask; the chip shows flag + dial code and opens a country picker. The Go IME
 * action submits via [onGo].
 */
@Composable
fun PhoneField(
    country: Country,
    national: String,
    onTyped: (String) -> Unit,
    onCountry: (String) -> Unit,
    enabled: Boolean,
    strings: AuthStrings,
    onGo: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with `remember`, not `rememberSaveable`, so an open picker closes again after a
    // configuration change.
    var choosing by remember { mutableStateOf(false) }
    // `onTyped` receives the unmasked text. The mask transformation is rebuilt only when
    // `country.mask` changes, so switching countries reformats the same digits.
    GeliusTextField(
        value = national,
        onValueChange = onTyped,
        label = strings.phoneLabel,
        modifier = modifier,
        placeholder = strings.phoneHint,
        enabled = enabled,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Go),
        keyboardActions = KeyboardActions(onGo = { onGo() }),
        visualTransformation = androidx.compose.runtime.remember(country.mask) { MaskTransformation(country.mask) },
        leadingIcon = {
            Row(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .clip(MaterialTheme.shapes.small)
                    .clickable(enabled = enabled) { choosing = true }
                    .padding(horizontal = 6.dp, vertical = 6.dp)
                    .testTag("country-chip"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(country.flag, style = MaterialTheme.typography.titleMedium)
                // The dial code is stored without a plus sign, so "44" is shown as "+44". This
                // matches the dialog's search, which strips a leading "+".
                Text("+${country.dial}", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
                Icon(Icons.Outlined.ArrowDropDown, contentDescription = strings.chooseCountry, tint = GeliusSpace.cyan)
            }
        },
    )

    // The dialog is in the composition only while `choosing` is true. Both pick and dismiss reset
    // it, which removes the dialog and drops its search state.
    if (choosing) {
        // The dialog is closed before the ISO code is reported, so the pick takes effect even if
        // the caller recomposes with a new country.
        CountryDialog(
            selected = country,
            strings = strings,
            onPick = { c -> choosing = false; onCountry(c.iso) },
            onDismiss = { choosing = false },
        )
    }
}

/**
 * Searchable country list. Filtering is recomputed only when the query changes, and the whole
 * `Country` picked is handed back.
 */
@Composable
private fun CountryDialog(
    selected: Country,
    strings: AuthStrings,
    onPick: (Country) -> Unit,
    onDismiss: () -> Unit,
) {
    // Because this state lives inside the dialog, every opening starts with an empty search.
    var query by remember { mutableStateOf("") }
    // Matches by name, dial-code prefix (a leading "+" is ignored) or exact ISO code.
    val shown = androidx.compose.runtime.remember(query) {
        // For example, " +1 " becomes "1" and keeps every country whose dial code begins with "1".
        // "us" keeps the country with ISO "US" plus any name containing "us".
        val q = query.trim().removePrefix("+")
        // A blank or whitespace-only query shows the full, unfiltered list.
        if (q.isEmpty()) Countries
        else Countries.filter {
            it.name.contains(q, ignoreCase = true) || it.dial.startsWith(q) || it.iso.equals(q, ignoreCase = true)
        }
    }
    // The only button is cancel, which dismisses the dialog just like tapping outside and leaves
    // the country unchanged.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(strings.cancel) } },
        title = { Text(strings.chooseCountry) },
        text = {
            androidx.compose.foundation.layout.Column(verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small)) {
                GeliusTextField(value = query, onValueChange = { query = it }, label = strings.searchCountry)
                // The height is capped at 360dp so a long list scrolls inside the dialog instead
                // of stretching it.
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    // Item keys are ISO codes, so they must be unique within `Countries`, because
                    // lazy lists reject duplicate keys.
                    items(shown, key = { it.iso }) { c ->
                        val isSelected = c.iso == selected.iso
                        TextButton(onClick = { onPick(c) }, modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.small),
                            ) {
                                Text(c.flag, style = MaterialTheme.typography.titleMedium)
                                Text(c.name, modifier = Modifier.weight(1f))
                                // The current country is marked only by tinting its dial code. It
                                // is matched by ISO, so it stays marked while the filter changes.
                                Text("+${c.dial}", color = if (isSelected) GeliusSpace.cyan else MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        },
    )
}
