package dev.landarex.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import dev.landarex.ui.theme.CarMotion
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import kotlinx.coroutines.delay

/**
 * Motion primitives. Every animated value here reads LocalCarMotion; when
 * motion is disabled the animation collapses to the final state instantly,
 * so content lands static and readable, never missing.
 *
 * The decorative shimmer loop only runs while ambient motion is active
 * (see [rememberAmbient]); state transitions (content swap, counters,
 * entrance) run whenever motion is enabled.
 */

/** How far (px) staggered rows rise from before settling into place. */
private const val STAGGER_RISE_PX = 18f

/** Shimmer band width as a fraction of the larger side of the block. */
private const val SHIMMER_BAND = 0.9f

/** Shimmer sweep period. */
private const val SHIMMER_MS = 1300

/** Press-scale factor for tappable cards; settles back on release. */
const val CARD_PRESS_SCALE = 0.985f

/** Default press-scale factor. */
const val PRESS_SCALE = 0.97f

/** Press-scale animation length. */
private const val PRESS_MS = 120

/** Pressed state → a scale, collapsing to 1f when motion is off. */
@Composable
fun Modifier.pressScale(
    interactionSource: androidx.compose.foundation.interaction.InteractionSource,
    scale: Float = PRESS_SCALE,
): Modifier {
    val motion = LocalCarMotion.current
    val pressed = interactionSource.collectIsPressedAsState()
    // The scale only shrinks while the press is held and motion is on. Releasing, or turning
    // motion off mid-press, animates back to 1f.
    val target = if (!pressed.value || !motion.enabled) 1f else scale
    val s by animateFloatAsState(
        targetValue = target,
        animationSpec = tween(PRESS_MS),
        label = "pressScale",
    )
    // Skips the graphics layer entirely once the scale has settled back to exactly 1f, so resting
    // cards carry no extra layer.
    if (s == 1f) return this
    return this.graphicsLayer { scaleX = s; scaleY = s }
}

/**
 * One short "entrance window", started when [active] is true. The returned
 * flag stays true for ~640ms then drops to false. The caller forwards it into
 * each card's [Modifier.staggeredEnter] with its own index, so the
 * rise-and-fade is one sweep, not a separate timer per card.
 *
 * Once the window has fired it will not fire again for the rest of the
 * composition's lifetime.
 */
@Composable
fun rememberStaggerWindow(active: Boolean): Boolean {
    val streaming = remember { mutableStateOf(false) }
    val spent = remember { mutableStateOf(false) }
    LaunchedEffect(active) {
        // Once spent, toggling active off and on again never reopens the window. The flag is set
        // when the window closes, whether the 640ms elapses or the effect is cancelled early.
        if (!active || spent.value) return@LaunchedEffect
        streaming.value = true
        try {
            delay(640L)
        } finally {
            streaming.value = false
            spent.value = true
        }
    }
    return streaming.value
}

/**
 * Entrance modifier for cards inside the stagger window
 * (see [rememberStaggerWindow]); when [animate] is false, the modifier returns
 * [this] unchanged so re-emits never replay the rise-and-fade.
 *
 * The index sets the per-card delay (capped at 12 steps).
 */
@Composable
fun Modifier.staggeredEnter(index: Int, animate: Boolean): Modifier {
    val motion = LocalCarMotion.current
    if (!animate || !motion.enabled) return this
    val appeared = remember { mutableStateOf(false) }
    val stagger by animateFloatAsState(
        targetValue = if (appeared.value) 1f else 0f,
        animationSpec = tween(durationMillis = 280, delayMillis = (index.coerceIn(0, 12) * 30)),
        label = "staggeredEnter",
    )
    // Flipping the target after the first composition makes the tween start from 0f. A target of
    // 1f from the start would show the card with no entrance.
    LaunchedEffect(Unit) { appeared.value = true }
    return this.graphicsLayer {
        alpha = stagger
        translationY = (1f - stagger) * STAGGER_RISE_PX
    }
}

/**
 * Crossfade + short vertical ease between top-level destinations, rising by
 * the theme's FADE_RISE. Content is unwrapped and fully static when motion is
 * disabled.
 */
@Composable
fun <T> ScreenTransition(
    targetState: T,
    modifier: Modifier = Modifier,
    content: @Composable (T) -> Unit,
) {
    val motion = LocalCarMotion.current
    if (!motion.enabled) {
        Box(modifier = modifier) { content(targetState) }
        return
    }
    val density = LocalDensity.current
    val riseDp = CarMotion.FADE_RISE
    // slideInVertically takes pixels. A positive offset starts the incoming screen below its final
    // position, so it rises into place.
    val risePx = with(density) { riseDp.roundToPx() }
    AnimatedContent(
        targetState = targetState,
        modifier = modifier,
        transitionSpec = { fadeThrough(risePx) },
        label = "screen",
    ) { target -> content(target) }
}

/** Staggered entrance: rise + fade with a per-[index] delay. Static when motion is off. */
@Composable
fun StaggeredAppear(
    index: Int,
    modifier: Modifier = Modifier,
    animate: Boolean = true,
    content: @Composable () -> Unit,
) {
    val motion = LocalCarMotion.current
    // Rows at index 12 and beyond appear statically, so animated rows wait at most 11 × 30 =
    // 330ms.
    if (!animate || !motion.enabled || index >= 12) {
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) { content() }
        return
    }
    val appeared = remember { mutableStateOf(false) }
    val stagger by animateFloatAsState(
        targetValue = if (appeared.value) 1f else 0f,
        animationSpec = tween(durationMillis = 280, delayMillis = index * 30),
        label = "stagger",
    )
    LaunchedEffect(Unit) { appeared.value = true }
    Box(
        modifier = modifier.alpha(stagger).graphicsLayer {
            translationY = (1f - stagger) * STAGGER_RISE_PX
        },
        contentAlignment = Alignment.TopStart,
    ) { content() }
}

/**
 * Shimmer placeholder block (skeleton). The sweep loops only while ambient
 * motion is active; otherwise it stays a static fill.
 */
@Composable
fun Skeleton(
    modifier: Modifier = Modifier,
    height: Dp? = null,
    shape: Shape = CarShapes.chip,
) {
    val c = LocalCarColors.current
    val base = c.surfaceHigh
    val highlight = if (c.dark) c.border else c.surface
    val ambient = rememberAmbient()
    val h = if (height != null) modifier.fillMaxWidth().height(height) else modifier
    val phase by if (ambient) {
        val t = rememberInfiniteTransition(label = "skeleton")
        t.animateFloat(
            initialValue = 0f, targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(SHIMMER_MS, easing = LinearEasing)),
            label = "shimmer",
        )
    } else {
        // A fixed phase of 0.5 puts x at width / 2, so the static fill shows the highlight
        // centred.
        remember { mutableFloatStateOf(0.5f) }
    }
    Box(
        modifier = h.clip(shape).drawBehind {
            // The band starts fully off the left edge (x = -band) and ends fully off the right (x
            // = width + band). For example, at 200×40 px the band is 180, the travel is 560, and x
            // runs from -180 to 380.
            val band = (maxOf(size.width, size.height) * SHIMMER_BAND)
            val travel = size.width + 2 * band
            val x = phase * travel - band
            drawRect(color = base)
            drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(base, highlight, base),
                    start = Offset(x - band / 2f, 0f),
                    end = Offset(x + band / 2f, size.height),
                ),
            )
        },
    )
}

/**
 * Animate a Double toward a new target, counting from the previous value.
 * Keyed by [key] so a new key restarts from zero; returns the raw [target]
 * when motion is off.
 */
@Composable
fun countingUp(target: Double, key: Any?): Double {
    val motion = LocalCarMotion.current
    if (!motion.enabled) return target
    // A new key creates a fresh Animatable at 0f. Under the same key, a new target animates on
    // from the current value.
    val anim = remember(key) { Animatable(0f) }
    LaunchedEffect(key, target) {
        // Values pass through Float, so large or finely fractional targets come back rounded.
        anim.animateTo(target.toFloat(), tween(400))
    }
    return anim.value.toDouble()
}

/**
 * Count a Double up from zero to the first target; later target changes snap
 * straight to the new value. Returns raw [target] when motion is off.
 */
@Composable
fun countingValue(target: Double): Double {
    val motion = LocalCarMotion.current
    if (!motion.enabled) return target
    val anim = remember { Animatable(0f) }
    val started = remember { mutableStateOf(false) }
    LaunchedEffect(target) {
        // The started flag is set only after the first tween completes. If the target changes
        // mid-count, that effect is cancelled and the new target still animates from the current
        // value.
        if (started.value) {
            anim.snapTo(target.toFloat())
        } else {
            anim.animateTo(target.toFloat(), tween(400))
            started.value = true
        }
    }
    return anim.value.toDouble()
}

/** Fade-through with a short rise, used by [ScreenTransition]. */
private fun fadeThrough(riseDistancePx: Int): ContentTransform =
    (fadeIn(tween(280, delayMillis = 120)) +
        slideInVertically(tween(280, delayMillis = 120)) { riseDistancePx }) togetherWith
        /**
         * The outgoing screen fades out in 120ms, and the incoming fade and slide are delayed by
         * the same 120ms. The two never overlap, and the whole swap takes 400ms.
         */
        fadeOut(tween(120))
