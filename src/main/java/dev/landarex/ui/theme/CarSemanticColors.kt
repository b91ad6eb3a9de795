package dev.landarex.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The reserved semantic colour roles.
 */
@Immutable
data class CarSemanticColors(
    val energy: Color,
    val good: Color,
    val attention: Color,
    val danger: Color,
    val settledUnknown: Color,
    val qualified: Color,
    val unavailable: Color,
    /** Hairline border on raised cards. */
    val hairline: Color,
    /** Row separators and section dividers. */
    val divider: Color,
    /** Chart grid lines. */
    val chartGrid: Color,
)
