package dev.landarex.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

// ---------------------------------------------------------------------------
// DarkPalette
// ---------------------------------------------------------------------------
val DarkPalette = CarColors(
    Color(0xFF070B14),
    Color(0xFF0E2350).copy(alpha = 0.60f),
    Color(0xFF0F1626),
    Color(0xFF151E33),
    Color(0xFF1C2742),
    Color(0xFF22304D),
    Color(0xFF1A2440),
    Color(0xFF3B82F6),
    Color(0xFF60A5FA),
    Color(0xFF132B57),
    Color(0xFFFFFFFF),
    Color(0xFF22D3EE),
    Color(0xFF34D399),
    Color(0xFFFBBF24),
    Color(0xFFF87171),
    Color(0xFFE6EDF7),
    Color(0xFF9AA8BF),
    Color(0xFF8391A7),
    Color(0xFF1A2742),
    Color(0xFF02050B).copy(alpha = 0.72f),
    true,
)

// ---------------------------------------------------------------------------
// LightPalette — daylight variant.
// ---------------------------------------------------------------------------
val LightPalette = CarColors(
    Color(0xFFF4F7FC),
    Color(0xFFDCE8FF).copy(alpha = 0.70f),
    Color(0xFFFFFFFF),
    Color(0xFFF8FAFF),
    Color(0xFFEEF3FB),
    Color(0xFFDCE4F0),
    Color(0xFFE7EDF6),
    Color(0xFF2563EB),
    Color(0xFF1D4ED8),
    Color(0xFFDBE7FF),
    Color(0xFFFFFFFF),
    Color(0xFF0891B2),
    Color(0xFF059669),
    Color(0xFFD97706),
    Color(0xFFDC2626),
    Color(0xFF0B1220),
    Color(0xFF475569),
    Color(0xFF64748B),
    Color(0xFFE3EAF5),
    Color(0xFF0B1220).copy(alpha = 0.28f),
    false,
)

/**
 * The ambient palette. Defaults to [DarkPalette].
 * Switch to [LightPalette] by providing this local at the theme root.
 */
val LocalCarColors: ProvidableCompositionLocal<CarColors> = staticCompositionLocalOf { DarkPalette }

/**
 * These are top-level constants outside CarColors, so providing LightPalette at the theme root
 * does not change them. They keep the same value in both dark and light modes.
 */
internal val LIQUID_ENERGY_SURFACE = Color(0xFF06B6D4)
internal val LIQUID_SUCCESS_SURFACE = Color(0xFF10B981)
/**
 * Internal visibility limits these three to this module; other modules reach colours only through
 * CarColors.
 */
internal val LIQUID_WARNING_DEEP = Color(0xFFF59E0B)

// ---------------------------------------------------------------------------
// Helper: translucent container (~18 %) for a semantic colour.
// ---------------------------------------------------------------------------

/**
 * Returns [color] at alpha 0.18, composited over [background]. Use this to form
 * container shades without defining one per role.
 *
 * @param color   The opaque base role colour (e.g. `colors.energy`).
 * @param background The surface behind this container.
 */
fun asContainerOver(color: Color, background: Color): Color =
    color.copy(alpha = 0.18f).compositeOver(background)
