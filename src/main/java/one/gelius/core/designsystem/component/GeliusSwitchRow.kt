/*
 * Draws one settings row with an icon, a title and description, and a switch, where a tap anywhere
 * on the row flips the value. The row keeps no state of its own. It reports the new value through
 * onCheckedChange, and the caller must pass that value back as checked for the switch to move.
 */
package one.gelius.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme

/** Icon, title and description beside a switch; the whole row toggles. */
@Composable
fun GeliusSwitchRow(
    icon: ImageVector,
    title: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // toggleable hands onCheckedChange the opposite of checked, so a tap while checked is true
    // sends false. Role.Switch lets accessibility services announce the whole row as a switch.
    // heightIn keeps the row at least geliusTouchTarget tall even when the text is short.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = geliusTouchTarget)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium),
    ) {
        // The icon has no description because the title beside it already names the row.
        Icon(icon, contentDescription = null, tint = GeliusSpace.cyan)
        // weight(1f) gives the text column all the width that the icon and switch leave, so long
        // text wraps instead of pushing the switch off the row.
        Column(Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall)
            Text(description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The row handles the toggle, so the switch itself takes no clicks.
        Switch(checked = checked, onCheckedChange = null)
    }
}
