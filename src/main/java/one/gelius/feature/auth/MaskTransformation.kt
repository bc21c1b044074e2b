package one.gelius.feature.auth

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * A visual mask for the phone field: the field keeps its raw value, and this transformation
 * only *styles* that string — `formatNational(mask, digits)` for the display, with an
 * [OffsetMapping] between raw and formatted offsets.
 */
class MaskTransformation(private val mask: String) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val formatted = formatNational(mask, raw)
        val mapping = object : OffsetMapping {
            // Offsets past the raw text are clamped first, so a cursor beyond the value maps to
            // the end of the formatted text.
            override fun originalToTransformed(offset: Int): Int =
                formattedOffset(mask, offset.coerceAtMost(raw.length))

            // Result is clamped to the raw length, since separators after the last digit would
            // otherwise map past the value.
            override fun transformedToOriginal(offset: Int): Int =
                digitsBefore(mask, offset.coerceAtMost(formatted.length)).coerceAtMost(raw.length)
        }
        // Only the displayed text changes; the field's value stays the raw string.
        return TransformedText(AnnotatedString(formatted), mapping)
    }
}
