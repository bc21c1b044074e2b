package one.gelius.core.designsystem.component

import androidx.compose.ui.graphics.vector.ImageVector

/** Сегмент с ключом, иконкой и подписью. */
data class IconSegment(
    val key: String,
    val icon: ImageVector,
    val label: String,
)
