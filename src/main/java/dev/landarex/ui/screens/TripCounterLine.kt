package dev.landarex.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

import dev.landarex.ui.components.OverlineText
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarType

/**
 * The overline label with an optional secondary line beneath it. Both are emitted straight into
 * the caller's layout; the secondary line is capped at two lines and ellipsised.
 */
@Composable
private fun MasterCaption(title: String, colors: CarColors, type: CarType, tripLine: String? = null) {
    OverlineText(title, color = colors.primaryBright)
    // A null tripLine emits nothing, leaving the overline alone; an empty string still emits an
    // empty Text.
    tripLine?.let {
        Text(
            it,
            color = colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = type.caption,
        )
    }
}
