/*
 * Builds the app's Material Typography from bundled font resources. It forms two font families
 * from resource fonts by weight and passes each role's numbers through the private style helper,
 * which converts them to sp and em. The resulting Typography is remembered, keyed by the two
 * families.
 */
package one.gelius.core.designsystem

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import one.gelius.core.designsystem.resources.Res
import one.gelius.core.designsystem.resources.inter_medium
import one.gelius.core.designsystem.resources.inter_regular
import one.gelius.core.designsystem.resources.inter_semibold
import one.gelius.core.designsystem.resources.manrope_bold
import one.gelius.core.designsystem.resources.manrope_extrabold
import one.gelius.core.designsystem.resources.manrope_semibold

import org.jetbrains.compose.resources.Font

/** Line height centred in the line box, without trimming. */
private val CenteredNoTrim = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None)

/**
 * Size and line height are in sp, and tracking is in em, a fraction of the font size: for example,
 * -0.02 at 30sp gives about -0.6sp. Every style gets CenteredNoTrim, so the extra leading is split
 * evenly above and below.
 */
private fun style(
    role: FontFamily,
    size: Float,
    lineHeight: Float,
    weight: FontWeight,
    tracking: Double = 0.0,
) = TextStyle(
    fontFamily = role,
    fontSize = size.sp,
    fontWeight = weight,
    lineHeight = lineHeight.sp,
    letterSpacing = tracking.em,
    lineHeightStyle = CenteredNoTrim,
)

/**
 * App type roles: display, headline and titleLarge use Manrope; the other
 * title, body and label styles use Inter. Headings are tracked tighter
 * (down to −0.02em), labels slightly looser.
 */
@Composable
fun geliusTypography(): Typography {
    // Three weights are mapped here, and the styles below request only Bold and ExtraBold from
    // this family.
    val displayFamily = FontFamily(
        Font(Res.font.manrope_semibold, FontWeight.SemiBold),
        Font(Res.font.manrope_bold, FontWeight.Bold),
        Font(Res.font.manrope_extrabold, FontWeight.ExtraBold),
    )
    // Normal, Medium and SemiBold are all requested by the title, body and label styles.
    val bodyFamily = FontFamily(
        Font(Res.font.inter_regular, FontWeight.Normal),
        Font(Res.font.inter_medium, FontWeight.Medium),
        Font(Res.font.inter_semibold, FontWeight.SemiBold),
    )
    // Font is called again on each composition, so this key check decides reuse: families that
    // compare equal to the stored ones return the same Typography, and otherwise it is rebuilt.
    return remember(displayFamily, bodyFamily) {
        // Roles not passed, such as displayLarge and displayMedium, keep Material's defaults. As
        // an example, labelSmall at 11sp with 0.03em tracking gets about 0.33sp of extra letter
        // spacing.
        Typography(
            displaySmall = style(displayFamily, 30f, 36f, FontWeight.ExtraBold, -0.02),
            headlineLarge = style(displayFamily, 24f, 30f, FontWeight.ExtraBold, -0.02),
            headlineMedium = style(displayFamily, 21f, 27f, FontWeight.Bold, -0.015),
            headlineSmall = style(displayFamily, 18f, 24f, FontWeight.Bold, -0.01),
            titleLarge = style(displayFamily, 17f, 22f, FontWeight.Bold, -0.005),
            titleMedium = style(bodyFamily, 15f, 20f, FontWeight.SemiBold),
            titleSmall = style(bodyFamily, 13.5f, 18f, FontWeight.SemiBold),
            bodyLarge = style(bodyFamily, 15f, 22f, FontWeight.Normal),
            bodyMedium = style(bodyFamily, 14f, 21f, FontWeight.Normal),
            bodySmall = style(bodyFamily, 12.5f, 18f, FontWeight.Normal),
            labelLarge = style(bodyFamily, 14f, 18f, FontWeight.SemiBold, 0.005),
            labelMedium = style(bodyFamily, 12.5f, 16f, FontWeight.Medium, 0.01),
            labelSmall = style(bodyFamily, 11f, 14f, FontWeight.Medium, 0.03),
        )
    }
}
