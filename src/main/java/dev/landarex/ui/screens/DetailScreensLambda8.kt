/*
 * Bundles eleven one-argument callbacks from several screens into one Function1 class. Each
 * instance holds one captured value and a classId. On each call, invoke casts both the captured
 * value and the runtime argument to the types the chosen branch expects, then calls that branch
 * with them.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.cluster.ClusterSettings
import dev.landarex.core.cluster.ClusterShows
import dev.landarex.core.voice.RussianVoice
import dev.landarex.ui.LaunchableApp
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.text.Sayer
import dev.landarex.ui.theme.CarColors

/** One-argument lambdas of several screens, each with one captured [value], picked by [classId]. */
class DetailScreensLambda8(val classId: Int,
    val value: Any?,
) : Function1<Any?, Any?> {
    /**
     * The suppression covers the cast to the generic Animatable, whose type arguments cannot be
     * checked at runtime; only the Animatable class itself is checked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Any classId above 9 or below 0 selects drawBlock. A value or argument of the wrong type
        // for the chosen branch throws ClassCastException.
        return when(classId) {
            0 -> onTripsMap(value as TripsViewModel, p1 as Map<*, *>)
            1 -> drawHsv(value as Hsv, p1 as DrawScope)
            // Unlike the other branches, this one calls through LimitsCard1 rather than a
            // top-level function.
            2 -> LimitsCard1.updateFigures(value as Figures, p1 as Double)
            3 -> openChargingSession(value as Navigator, p1 as ChargingSession)
            4 -> sayValue(value as Sayer, p1 as Double)
            5 -> applyClusterShows(value as ClusterShows, p1 as ClusterSettings)
            6 -> previewVoice(value as VoiceViewModel, p1 as RussianVoice)
            7 -> applyLaunchableApp(value as LaunchableApp, p1 as ClusterSettings)
            8 -> submitKeyboard(value as FocusManager, p1 as KeyboardActionScope)
            9 -> animateLayer(value as Animatable<Float, AnimationVector1D>, p1 as GraphicsLayerScope)
                else -> drawBlock(value as CarColors, p1 as ContentDrawScope)
                    }
                }
    }
