/*
 * Pairs a text label with a vector icon as one value-equal bottom-bar item.
 */
package one.gelius.core.designsystem.component

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomBarItem(val label: String, val icon: ImageVector)
