package dev.landarex.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import dev.landarex.core.charging.ChargeType

/**
 * Every property is a val, which lets Compose treat instances as stable and skip recomposition
 * when they are equal.
 */
@Immutable
data class CarColors internal constructor(
    val background: Color,
    val backgroundGlow: Color,

    val surface: Color,
    val surfaceElevated: Color,
    val surfaceHigh: Color,
    val border: Color,
    val divider: Color,

    val primary: Color,
    val primaryBright: Color,
    val primaryContainer: Color,
    val onPrimary: Color,

    val energy: Color,

    val success: Color,
    val warning: Color,
    val danger: Color,

    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,

    val chartGrid: Color,

    val scrim: Color,

    val dark: Boolean,
) {
    val dialogScrim: Color
        get() = scrim.copy(alpha = if (dark) DIALOG_DIM_DARK else DIALOG_DIM_LIGHT)

    /**
     * Colour for a charge-session type: DC charges in primary, AC charges in
     * energy.
     */
    fun chargeTypeColour(type: ChargeType): Color = when (type) {
        ChargeType.AC -> energy
        ChargeType.DC -> primary
    }

    /**
     * Fill colour + glow tint for today's liquid, derived from an
     * already-resolved accent. Energy and success pair with dedicated liquid
     * surfaces; other accents pair with their dark-palette value.
     */
    fun liquidByDay(candidate: Color): Pair<Color, Color> = when (candidate) {
        // Matching is by exact Color value against LightPalette even on a dark instance, and the
        // first matching branch wins; a colour matching none is paired with its vivid value.
        LightPalette.energy -> candidate to LIQUID_ENERGY_SURFACE
        LightPalette.success -> candidate to LIQUID_SUCCESS_SURFACE
        // Warning uses the deep liquid fill with the dark-palette warning glow.
        LightPalette.warning -> LIQUID_WARNING_DEEP to DarkPalette.warning
        LightPalette.danger -> candidate to DarkPalette.danger
        else -> candidate to candidate.vivid()
    }

    /** The dark-palette value of an already-resolved accent; idempotent. */
    fun Color.vivid(): Color = when (this) {
        LightPalette.energy -> DarkPalette.energy
        LightPalette.success -> DarkPalette.success
        LightPalette.warning -> DarkPalette.warning
        LightPalette.danger -> DarkPalette.danger
        LightPalette.primary -> DarkPalette.primary
        LightPalette.primaryBright -> DarkPalette.primaryBright
        else -> this
    }

    /**
     * Battery-level colour: energy when [available] is set, otherwise success
     * at or above [SOC_HEALTHY], warning at or above [SOC_LOW], danger below,
     * muted when the level is unread.
     */
    fun socColour(levelKwh: Double?, available: Boolean): Color = when {
        // Checked first, so a set flag shows energy even when the level is null.
        available -> energy
        levelKwh == null -> textMuted
        // Bounds are inclusive upward: 50.0 is success, 49.9 warning, 20.0 warning, 19.9 danger.
        levelKwh >= SOC_HEALTHY -> success
        levelKwh >= SOC_LOW -> warning
        else -> danger
    }

    companion object {
        /** At or above this the reading counts as healthy. */
        const val SOC_HEALTHY = 50.0

        /** Below this the reading counts as danger rather than warning. */
        const val SOC_LOW = 20.0

        /** Dialog backdrop dim in light mode. */
        const val DIALOG_DIM_LIGHT = 0.28f

        /** Dialog backdrop dim in dark mode. */
        const val DIALOG_DIM_DARK = 0.62f

        /** Alpha of the tinted primaryContainer wash over neutral surfaces. */
        const val CONTAINER_TINT = 0.18f
    }
}
