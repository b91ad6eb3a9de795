package dev.landarex.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/**
 * Derived palette for the car drawing. The drawing is composed entirely of [CarColors]; this
 * bundle derives the tones a single token can't express — the body gradient, the glass tints and
 * the lamp colours — with `lerp` and the `dark` flag choosing each one.
 */
class CarInks(p: CarColors) {
    /** Whether the palette derives from a dark theme. */
    val dark = p.dark

    /** Gradient endpoint 1: the body's edge tone. */
    val bodyEdge = if (dark) lerp(p.surfaceHigh, p.background, 0.1f)
        else lerp(p.surfaceHigh, p.border, 0.55f)

    /** Gradient endpoint 2: the centre of the body. */
    val bodyCenter = if (dark) lerp(p.surfaceHigh, p.textPrimary, 0.17f) else p.surface

    /**
     * Stroke for the car's silhouette. Dark mode borrows `textSecondary`; light mode blends the
     * border toward the muted ink instead.
     */
    val bodyStroke = if (dark) p.textSecondary.copy(alpha = 0.42f) else lerp(p.border, p.textMuted, 0.45f)

    /** Seams and shut lines — half-strength so panel divisions read without shouting. */
    val seam = (if (dark) lerp(p.border, p.textPrimary, 0.22f)
        else lerp(p.border, p.textMuted, 0.45f)).copy(alpha = 0.55f)

    /**
     * Glass: primary washed through the background in dark mode, through the primary ink in
     * light mode.
     */
    val glass = if (dark) lerp(p.background, p.primary, 0.12f) else lerp(p.textPrimary, p.primary, 0.18f)

    /** A glass sheen line: translucent white, a little stronger in light mode. */
    val glassSheen = if (dark) Color.White.copy(alpha = 0.10f) else Color.White.copy(alpha = 0.16f)

    /** Cabin/roof tone between the glass and the body. */
    val roof = if (dark) lerp(p.surfaceHigh, p.background, 0.45f) else lerp(p.textPrimary, p.primary, 0.1f)

    /** Tyre rubber. */
    val tyre = if (dark) Color(0xFF02040A) else Color(0xFF1E293B)
    /**
     * Tyre outline. Dark mode pulls the border 18% toward the primary text; light mode uses the
     * secondary ink at 55% alpha.
     */
    val tyreEdge = if (dark) lerp(p.border, p.textPrimary, 0.18f) else p.textSecondary.copy(alpha = 0.55f)

    /** Lit lamp fill. */
    val lampOn = if (dark) Color(0xFFF4F7FF) else Color.White
    /** The lamp-lens outline ink. */
    val lampOutline = p.textPrimary.copy(alpha = 0.55f)
    /**
     * Unlit lamp. Light mode keeps the muted ink more opaque (0.7 against 0.55).
     */
    val lampOff = p.textMuted.copy(alpha = if (dark) 0.55f else 0.7f)

    /** The cone of light from a lit lamp; light mode keeps it faint and neutral. */
    val beam = if (dark) Color(0xFFFFFBF0) else p.textPrimary
    /**
     * The beam opacity is held apart from [beam], which stays fully opaque. Light mode's 0.06 is a
     * third of dark's 0.18.
     */
    val beamAlpha = if (dark) 0.18f else 0.06f
    /** The inner hot-core of the same cone. */
    val beamCore = Color.White

    /** Tail lamp: the danger colour. */
    val tail = p.danger

    /** The indicator flasher: the warning colour. */
    val signal = p.warning

    /** Open-windows highlight and badge. */
    val open = p.warning
    /**
     * The translucent partner of [open]: the same warning hue at 0.2 or 0.18 alpha.
     */
    val openFill = p.warning.copy(alpha = if (dark) 0.2f else 0.18f)

    /** Badge cut-outs: the tyre tone, slightly translucent. */
    val cutout = if (dark) Color(0xFF02040A).copy(alpha = 0.85f) else Color(0xFF1E293B).copy(alpha = 0.8f)
    val arch = if (dark) lerp(p.surfaceHigh, Color.Black, 0.55f) else lerp(p.border, p.textPrimary, 0.3f)

    /**
     * Light mode uses a fixed literal instead of a palette token, so it does not follow changes to
     * [CarColors].
     */
    val gap = if (dark) lerp(p.surfaceHigh, p.textPrimary, 0.3f) else Color(0xFFE2E8F0)
    val halo = p.primary.copy(alpha = if (dark) 0.2f else 0.1f)
    /**
     * Dark mode shades with black at 0.75; light mode uses the primary ink at 0.18 so shadows stay
     * soft.
     */
    val shadow = if (dark) Color.Black.copy(alpha = 0.75f) else p.textPrimary.copy(alpha = 0.18f)

    /** Status-badge chrome: neutral plate + border, plus the ink by meaning. */
    val badge = p.surface
    val badgeBorder = p.border
    /**
     * Locked takes the primary text and unlocked the secondary, so the locked state reads
     * stronger.
     */
    val lockInk = p.textPrimary
    val unlockInk = p.textSecondary
    /** A flagged window/door: the warning colour. */
    val flagged = p.warning
}
