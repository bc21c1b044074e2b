/*
 * Renders the earbud gesture settings: tabs pick one key from the state, and a section lists that
 * key's bindings as rows, each opening a dropdown of functions. A choice is held as a per-row
 * draft and only reaches onChoose, with key, action and function, when the user confirms it. The
 * draft is dropped when the binding's key, action or function changes. Labels come from
 * GestureSpec when it has them, otherwise from EarbudsStrings fallbacks. Banners cover the
 * read-only case and the state message, and a raw id dump appears when any binding lacks a spec
 * name.
 */
package one.gelius.feature.devices.earbuds

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.geliusPillShape
import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.designsystem.component.FitText
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GeliusButton
import one.gelius.core.designsystem.component.GeliusSection
import one.gelius.core.designsystem.component.GeliusTextButton
import one.gelius.core.designsystem.component.geliusTouchTarget
import one.gelius.protocol.GestureSpec

// Alpha dos divisores entre os gestos.
private const val DIVIDER_ALPHA: Float = 0.70f

/**
 * Gestos TWS: cada earbud tem suas ações; os rótulos vêm de [spec] quando ele os conhece.
 */
@Composable
fun GesturesPage(
    state: GestureUiState,
    spec: GestureSpec?,
    strings: EarbudsStrings,
    onChoose: (key: Int, action: Int, function: Int) -> Unit,
) {
    val spacing = GeliusTheme.spacing
    // Sem earbud escolhido, vale o primeiro.
    var selectedKey by remember { mutableStateOf<Int?>(null) }
    val keys = state.keys.sorted()
    val activeKey = keys.firstOrNull { it == selectedKey } ?: keys.firstOrNull()

    Column(verticalArrangement = Arrangement.spacedBy(spacing.medium)) {
        Text(
            strings.gesturesSubtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // A null activeKey only happens when keys is empty, so the waiting text stands in for both
        // the tabs and the rows.
        if (activeKey == null) {
            GeliusSection {
                Text(
                    strings.gesturesWaiting,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        } else {
            // Indexes follow the sorted key order, so with two unnamed keys the lower id becomes
            // the left earbud and the higher one the right.
            val labels = keys.mapIndexed { i, k -> k to (spec?.keyLabel(k) ?: earbudName(i, keys.size, strings)) }
            EarbudTabs(labels = labels, selected = activeKey, onSelect = { selectedKey = it })
            GeliusSection {
                // Sorting by action keeps the row order stable however the bindings arrive.
                val bindings = state.forKey(activeKey).sortedBy { it.action }
                bindings.forEachIndexed { index, binding ->
                    if (index > 0) {
                        HorizontalDivider(color = GeliusSpace.edge.copy(alpha = DIVIDER_ALPHA))
                    }
                    // Rows are editable only when a spec exists, it says canChoose, and no save is
                    // in progress. With a null spec, every row is read-only.
                    GestureRow(
                        touch = spec?.actionLabel(binding.action) ?: strings.gestureTouch(binding.action),
                        binding = binding,
                        spec = spec,
                        enabled = spec?.canChoose == true && !state.saving,
                        strings = strings,
                        onChoose = { onChoose(binding.key, binding.action, it) },
                    )
                }
            }
        }
        // Shown when gestures were read but the spec is null or does not allow choosing.
        if (state.available && spec?.canChoose != true) {
            // Gestos lidos, mas sem escolha possível: aviso em tom informativo.
            GeliusBanner(strings.gesturesReadOnly, tone = BannerTone.INFO)
        }
        // Covers the bindings of every key, not just the active tab, and a null list means no dump
        // is shown.
        val bindings = state.bindings ?: emptyList()
        // Fallback de diagnóstico: se algum gesto não tem nome, mostra todos os ids crus em fonte mínima.
        if (bindings.any { it.isUnnamed(spec) }) {
            SelectionContainer {
                Text(
                    text = strings.gesturesRawData(
                        bindings.joinToString(" · ") { "${it.key}/${it.action}/${it.function}" },
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The message is mapped through strings.message only when present; otherwise null is
        // passed straight to the banner.
        GeliusBanner(state.message?.let(strings::message))
    }
}

/** Abas de earbud: uma por chave, a selecionada na cor de ação. */
@Composable
private fun EarbudTabs(labels: List<Pair<Int, String>>, selected: Int, onSelect: (Int) -> Unit) {
    // Each tab gets weight 1f, so the tabs split the row width equally. The selected one gets the
    // action colour with white text.
    val spacing = GeliusTheme.spacing
    Row(
        modifier = Modifier.fillMaxWidth().selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(spacing.small),
    ) {
        for ((key, label) in labels) {
            val isSelected = key == selected
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = geliusTouchTarget)
                    .clip(geliusPillShape)
                    .then(
                        if (isSelected) Modifier.background(GeliusSpace.action)
                        else Modifier.background(SolidPanel),
                    )
                    .selectable(selected = isSelected, role = Role.Tab, onClick = { onSelect(key) })
                    .padding(horizontal = spacing.medium),
                contentAlignment = Alignment.Center,
            ) {
                FitText(
                    label,
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.labelLarge,
                    color = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

// Cor sólida das abas não selecionadas.
private val SolidPanel: Color = GeliusSpace.panel

/**
 * Shows one binding as a touch label and a function label, and tapping it opens a dropdown. A pick
 * becomes a local draft, and only Confirm sends that draft to onChoose, which is already bound to
 * this row's key and action. Cancel, or picking the current function again, drops the draft.
 */
@Composable
private fun GestureRow(
    touch: String,
    binding: KeyBinding,
    spec: GestureSpec?,
    enabled: Boolean,
    strings: EarbudsStrings,
    onChoose: (Int) -> Unit,
) {
    val spacing = GeliusTheme.spacing
    // Controls only whether the dropdown is expanded, and it is cleared on dismiss or on any pick.
    var open by remember { mutableStateOf(false) }
    // O rascunho some quando o binding muda (por exemplo, quando o status confirma a escrita).
    var pending by remember(binding.key, binding.action, binding.function) { mutableStateOf<Int?>(null) }
    // The value the row and the menu treat as current: the draft if there is one, otherwise the
    // stored function.
    val shown = pending ?: binding.function
    val setLabel = spec?.functionLabel(binding.function) ?: strings.gestureFunction(binding.function)
    // For example, with a stored function of 5 and a draft of 7, the row shows the label for 7
    // while setLabel still names 5.
    val rowLabel = if (pending == null) setLabel else spec?.functionLabel(shown) ?: strings.gestureFunction(shown)
    Column {
    // The Box wraps both the row and the menu, so the dropdown is anchored to this row.
    Box(contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = geliusTouchTarget)
                .clickable(
                    enabled = enabled,
                    role = Role.DropdownList,
                    onClickLabel = strings.gesturesChoose,
                    onClick = { open = true },
                )
                .padding(vertical = spacing.small),
            horizontalArrangement = Arrangement.spacedBy(spacing.medium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                touch,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                rowLabel,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The chevron appears only when the row can be opened, matching the clickable's
            // enabled flag.
            if (enabled) {
                Icon(
                    Icons.Outlined.ChevronRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Funções conhecidas pelo spec; a função atual entra mesmo fora da lista.
            val choices = buildList {
                spec?.functions?.forEach { add(it.id to it.label) }
                // Here none is called on the list being built, so it only checks the spec entries
                // added above.
                if (none { it.first == binding.function }) add(binding.function to setLabel)
            }
            for ((id, label) in choices) {
                // The check mark follows shown, so an unconfirmed draft is the one ticked.
                val isSelected = id == shown
                DropdownMenuItem(
                    text = { Text(if (isSelected) "$label  ✓" else label) },
                    onClick = {
                        open = false
                        // Escolher o valor atual limpa o rascunho.
                        pending = if (id == binding.function) null else id
                    },
                )
            }
        }
    }
    // Confirm does not clear the draft itself. It stays until the binding's key, action or
    // function changes, so if the write leaves the binding unchanged, the buttons remain.
    pending?.let { pendingFunction ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = spacing.small),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GeliusTextButton(strings.gesturesCancel, onClick = { pending = null })
            GeliusButton(
                text = strings.gesturesConfirm,
                onClick = { onChoose(pendingFunction) },
                compact = true,
            )
        }
    }
    }
}

/**
 * True when the spec is null, because the first comparison is then already true and
 * short-circuits. Otherwise it is true when either the action or the function has no label. The
 * second call can use spec directly because it only runs when spec is non-null.
 */
fun KeyBinding.isUnnamed(spec: GestureSpec?): Boolean =
    spec?.actionLabel(action) == null || spec.functionLabel(function) == null

/** Nome do earbud quando o spec não o nomeia: esquerdo/direito por posição quando há dois, senão numerado. */
private fun earbudName(index: Int, count: Int, strings: EarbudsStrings): String = when {
    // Left and right are used only when there are exactly two earbuds. For example, count 3 with
    // index 2 falls to gestureEarbud(3), numbered from one.
    count == 2 && index == 0 -> strings.gestureLeftEar
    count == 2 && index == 1 -> strings.gestureRightEar
    else -> strings.gestureEarbud(index + 1)
}
