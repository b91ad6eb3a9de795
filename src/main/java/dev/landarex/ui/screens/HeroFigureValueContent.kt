package dev.landarex.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import dev.landarex.core.text.Say
import dev.landarex.ui.components.FigureText
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.Space

/**
 * The value, caption and optional tag for one hero figure; the tag
 * shows only alongside a reading.
 */
@Composable
fun HeroFigureValueContent(
    reading: Say?,
    type: CarType,
    tag: String?,
    colors: CarColors,
) {
    // The figure uses the same caption style as the tag below, so the two lines match.
    FigureText(reading, type.title, type.caption, gap = Space.hair)
    if (reading != null && tag != null) {
        Text(tag, color = colors.textSecondary, maxLines = 1, style = type.caption)
    }
}
