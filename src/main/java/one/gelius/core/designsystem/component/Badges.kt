package one.gelius.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.geliusPillShape

/** An icon in a round cyan-tinted tile. */
@Composable
fun GeliusIconBadge(
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
) {
    // A 44dp tile around a 24dp icon leaves a 10dp tinted ring on every side.
    Box(
        modifier = modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(GeliusSpace.cyan.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center,
    ) {
        // With no description, screen readers skip the icon, so any label has to come from
        // elsewhere.
        Icon(imageVector, contentDescription = null, modifier = Modifier.size(24.dp), tint = GeliusSpace.cyan)
    }
}

/** A count in a small action-gradient pill. */
@Composable
fun GeliusCountBadge(count: Int, modifier: Modifier = Modifier) {
    // With the 22dp minimum on both sides, a one-digit count stays a circle and longer counts
    // widen the pill. The padding comes after the background, so it sits inside the gradient.
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = 22.dp, minHeight = 22.dp)
            .clip(geliusPillShape)
            .background(GeliusSpace.action)
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The number is printed as given, so 120 shows as "120" and negatives keep their sign.
        Text(count.toString(), color = Color.White, style = MaterialTheme.typography.labelMedium)
    }
}
