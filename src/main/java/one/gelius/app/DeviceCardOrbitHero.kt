package one.gelius.app

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.component.asleep
import one.gelius.feature.devices.DeviceThumbnail
import one.gelius.feature.devices.Gadget

/** Содержимое OrbitHero в карточке устройства: миниатюра гаджета с текущим значением `power`. */
internal fun deviceCardOrbitHero(
    gadget: Gadget,
    power: State<Float>,
): @Composable BoxScope.() -> Unit = {
    val imageUrl = gadget.imageUrl
    val displayName = gadget.displayName
    DeviceThumbnail(
        imageUrl,
        displayName,
        Modifier.asleep(
            power.value,
        ),
        193.dp,
    )
}
