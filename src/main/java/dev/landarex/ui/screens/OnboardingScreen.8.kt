package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.trips.SharedStorageAccess
import dev.landarex.ui.components.rememberAmbient
import dev.landarex.ui.theme.BrandGradient
import dev.landarex.ui.theme.BrandSurface
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.ThemeMode
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Ring radii as fractions of the backdrop width, measured from a center just off the bottom-left
 * corner.
 */
private val RING_RADII = listOf(0.6f, 0.74f, 0.88f, 1.02f)

/**
 * Backdrop for the whole guide: the brand surface (over a dark base in dark
 * mode) with two slow glows drifting on a long loop, plus faint concentric
 * rings in the corner. The motion is skipped when ambient animation is off.
 */
@Composable
fun Modifier.onboardingBackdrop(): Modifier {
    val c = LocalCarColors.current
    val progress = if (rememberAmbient()) {
        rememberInfiniteTransition(label = "backdrop")
            .animateFloat(
                0f, 1f,
                infiniteRepeatable(tween(24_000, easing = LinearEasing), RepeatMode.Restart),
                label = "drift",
            ).value
    } else {
        // Fixed phase used when ambient motion is off, so the glows hold one pose. t ≈ 0.754 rad,
        // which puts the top glow's x at about 0.62 + 0.06 × 0.729 ≈ 0.664 of the width.
        0.12f
    }
    // The brand surface gradient.
    val surface = BrandGradient.on(BrandSurface.ONBOARDING_BACKDROP)
    return drawBehind {
        val w = size.width
        val h = size.height
        // One loop of progress maps to one full turn, so cos and sin are equal at 0 and 1. The
        // Restart wrap therefore lands the glows where they already are, with no jump.
        val t = progress * 2f * PI.toFloat()

        // Glow and ring colors, tuned per light/dark mode.
        val blueC = if (c.dark) c.primaryBright.copy(alpha = 0.30f) else c.onPrimary.copy(alpha = 0.24f)
        val greenC = c.energy.copy(alpha = if (c.dark) 0.22f else 0.55f)
        val violetC = if (c.dark) c.primaryBright.copy(alpha = 0.06f) else c.onPrimary.copy(alpha = 0.08f)

        if (c.dark) {
            // Paint the dark base explicitly so the glows never sit on white.
            drawRect(c.background)
            // Layer the brand surface at reduced alpha over the dark base.
            drawRect(surface, alpha = 0.42f)
        } else {
            // Light: the brand surface is the whole backdrop; the glows layer on top.
            drawRect(surface)
        }

        // Top glow, drifting on a slow loop.
        val blueCenter = Offset(w * (0.62f + 0.06f * cos(t)), h * (0.06f + 0.08f * sin(t)))
        // The brush radius matches the circle radius, so the gradient is fully transparent exactly
        // at the circle's edge.
        drawCircle(
            Brush.radialGradient(listOf(blueC, blueC.copy(alpha = 0f)), center = blueCenter, radius = w * 0.46f),
            w * 0.46f, blueCenter,
        )
        // Bottom-right green glow, counter-drift.
        val greenCenter = Offset(w * (0.88f - 0.05f * cos(t)), h * (0.94f - 0.08f * sin(t)))
        drawCircle(
            Brush.radialGradient(listOf(greenC, greenC.copy(alpha = 0f)), center = greenCenter, radius = w * 0.42f),
            w * 0.42f, greenCenter,
        )
        // Ring center, just off-screen bottom-left.
        val violetCenter = Offset(w * 0.02f, h * 1.04f)
        // Twice the drift frequency gives two breaths per 24 s loop, and the ring scale stays
        // within 0.985 to 1.015.
        val breathe = 1f + 0.015f * sin(t * 2f)

        // Faint concentric rings, anchored off-screen bottom-left so only the
        // top-right arc shows, scaled gently for a "breathing" feel.
        for (r in RING_RADII) drawCircle(
                color = violetC,
                radius = w * r * breathe,
                center = violetCenter,
                style = Stroke(width = 1.dp.toPx()),
            )
    }
}

/** Drop the fraction for whole-number prices. */
private fun price(eur: Double, locale: Locale): String =
    if (eur % 1.0 == 0.0) Units.fixed(eur, 0, locale) else Units.fixed(eur, 2, locale)

/** True when shared-storage access is held. */
private fun storageHeld(context: Context): Boolean = SharedStorageAccess.isHeld(context)

/** Icon for a theme mode. */
private fun themeIcon(m: ThemeMode) = when (m) {
    ThemeMode.SYSTEM -> CarIcons.themeAuto
    ThemeMode.LIGHT -> CarIcons.themeLight
    ThemeMode.DARK -> CarIcons.themeDark
}

/** String resource for a theme mode's label. */
private fun themeLabel(m: ThemeMode) = when (m) {
    ThemeMode.SYSTEM -> R.string.s_theme_auto
    ThemeMode.LIGHT -> R.string.s_settings_theme_light
    ThemeMode.DARK -> R.string.s_settings_theme_dark
}
