package dev.landarex.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle

/**
 * Type ramp of the product UI.
 */
@Immutable
data class CarType(
    val display: TextStyle,
    val headline: TextStyle,
    val title: TextStyle,
    val titleSmall: TextStyle,
    val body: TextStyle,
    val bodyStrong: TextStyle,
    val label: TextStyle,
    val caption: TextStyle,
    /** UPPERCASE overline. */
    val overline: TextStyle,
    /** Overline variant for Armenian labels. */
    val overlineArmenian: TextStyle,
)
