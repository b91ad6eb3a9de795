package dev.landarex.ui.theme

import android.graphics.Shader
import androidx.annotation.VisibleForTesting
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** Singleton holding the brand-gradient brushes. */
object BrandGradient {
    /** Angle of the linear brand gradient, in CSS degrees. */
    const val ANGLE_DEGREES = 135.0

    /**
     * Both brushes read this one list, so editing it changes every brand gradient.
     */
    private val STOPS = listOf(
        Color(0xFF1D4ED8),
        Color(0xFF2563EB),
        Color(0xFF06B6D4),
    )

    /**
     * The canonical main-accent gradient as a shader brush. Light and dark
     * [BrandSurface] registers share the same stops, so the brush is
     * surface-independent.
     */
    fun on(@Suppress("UNUSED_PARAMETER") surface: BrandSurface): Brush = Gradient

    /**
     * Sweep gradient around [center] with [STOPS] spread evenly over
     * 0..[fraction] (clamped to 0..1).
     */
    fun alongArc(@Suppress("UNUSED_PARAMETER") surface: BrandSurface, fraction: Float, center: Offset): Brush {
        // Each index is divided by last, so at least two stops are needed; three stops with
        // fraction 0.6 sit at 0, 0.3 and 0.6.
        val last = STOPS.size - 1
        return Brush.sweepGradient(
            colorStops = *STOPS.mapIndexed { index, colour ->
                (fraction.coerceIn(0f, 1f) * index / last) to colour
            }.toTypedArray(),
            center = center,
        )
    }

    /** Whether [colours] are exactly the stops the brush renders with. */
    @VisibleForTesting fun stopsAre(colours: List<Color>): Boolean = colours == STOPS

    @VisibleForTesting object Gradient : ShaderBrush() {
        override fun createShader(size: Size): Shader {
            // CSS-angle geometry: the gradient line runs through the centre and
            // spans the box's full extent along the direction vector.
            val rad = Math.toRadians(ANGLE_DEGREES)
            // CSS angles start at the top and turn clockwise while y grows downward, hence the
            // negated cosine.
            val dx = sin(rad).toFloat()
            val dy = -cos(rad).toFloat()
            // A 200 by 100 box at 135 degrees gives about 141 plus 71, so 212, putting opposite
            // corners on the end stops.
            val span = abs(size.width * dx) + abs(size.height * dy)
            val centre = Offset(size.width / 2f, size.height / 2f)
            val half = Offset(dx * span / 2f, dy * span / 2f)
            return LinearGradientShader(
                from = centre - half,
                to = centre + half,
                colors = STOPS,
            )
        }
    }
}
