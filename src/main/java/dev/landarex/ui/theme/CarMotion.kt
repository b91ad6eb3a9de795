package dev.landarex.ui.theme

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/**
 * Motion vocabulary: the animation specs the product UI uses.
 */
@Immutable
data class CarMotion(val enabled: Boolean) {
    companion object {
        /** Quick state change — colour/press feedback, inline cross-fade. */
        const val STANDARD_MS = 280

        /** A fill settling to its new value. */
        const val COUNT_MS = 400

        /** Fade + `space.gap` rise on screen enter. */
        val FADE_RISE: Dp = Space.gap
        /**
         * Enter takes 280 ms and exit only 120 ms, so leaving a screen is quicker than arriving.
         */
        const val FADE_IN_MS = 280
        const val FADE_OUT_MS = 120

        /** Delay between staggered items, and how many items are staggered at most. */
        const val STAGGER_MS = 30
        /**
         * At 30 ms apart with at most 12 items, the last staggered item starts 11 × 30 = 330 ms
         * after the first.
         */
        const val STAGGER_MAX_ITEMS = 12

        /**
         * This is not used by emphasised(), which sets its own stiffness of 380f.
         */
        val SPRING_STIFFNESS = 1500f
    }

    /**
     * This uses tween's default easing and no delay.
     */
    fun <T> standard(): TweenSpec<T> = tween(durationMillis = STANDARD_MS)

    fun <T> counting(): TweenSpec<T> = tween(durationMillis = COUNT_MS)

    /** Emphasised settle: `dampingRatio = 0.8f`, `stiffness = 380f`. */
    fun <T> emphasised(): SpringSpec<T> = spring(
        dampingRatio = 0.8f,
        stiffness   = 380f,
    )
}
