package one.gelius.feature.devices

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import one.gelius.core.designsystem.component.ProductShot

/** From this size on, [ProductShot] gets its hover effect. */
private val HOVER_FROM = 96.dp

/** A gadget's photograph at thumbnail size. */
@Composable
fun DeviceThumbnail(
    imageUrl: String?,
    deviceName: String,
    modifier: Modifier = Modifier,
    size: Dp = 56.dp,
) {
    // The hover lift applies only at 96 dp or more, so the 56 dp default thumbnail stays still.
    ProductShot(
        imageUrl = imageUrl.orEmpty(),
        contentDescription = deviceName,
        size = size,
        modifier = modifier,
        hovering = size >= HOVER_FROM,
    )
}
