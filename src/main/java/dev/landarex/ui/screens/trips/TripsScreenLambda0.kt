/*
 * Bundles three one-argument callbacks in one class: `$id` picks which function runs, and the
 * captured object is cast to the type that branch needs.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.CarColors

class TripsScreenLambda0(private val `$id`: Int, private val captured: Any) : Function1<Any, Any?> {
    override fun invoke(value: Any): Any? = when (`$id`) {
        0 -> toggleHistory(captured as TripsViewModel, value as Boolean)
        // Any `$id` other than 0 or 1 takes the animated layer branch, so captured must then be an
        // Animatable.
        1 -> scatterSkeletonDraw(captured as CarColors, value as DrawScope)
        else -> animatedLayer(captured as Animatable<Float, AnimationVector1D>, value as GraphicsLayerScope)
    }
}
