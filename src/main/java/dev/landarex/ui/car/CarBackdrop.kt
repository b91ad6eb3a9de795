package dev.landarex.ui.car

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.landarex.core.cars.CarEntry
import dev.landarex.ui.theme.LocalCarColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The hero's car backdrop: the photo, or the procedural ghost when there is no
 * usable photo.
 *
 * A car is drawn only when the card is wide enough to carry it. Its fade never
 * begins before the edge returned by [clearWidth].
 */
@Composable
fun HeroBackdrop(
    entry: CarEntry,
    photo: ImageBitmap?,
    cardCorner: Dp,
    clearWidth: () -> Float,
    modifier: Modifier = Modifier,
) {
    val colors = LocalCarColors.current
    // Rebuilt only when the photo instance changes.
    val painter = remember(photo) { photo?.let { BitmapPainter(it) } }
    val ghostColor = if (colors.dark) colors.textSecondary else colors.primary
    val alphaBoost = if (colors.dark) GHOST_ALPHA_DARK else GHOST_ALPHA_LIGHT
    val photoFadeGain = if (colors.dark) PHOTO_ALPHA_DARK else PHOTO_ALPHA_LIGHT
    // The same colour at zero alpha, so the mask's gradient changes alpha only; DstIn reads only
    // the mask's alpha.
    val transparentColor = colors.textPrimary.copy(alpha = 0f)
    val maskBackdrop = colors.textPrimary

    Box(
        modifier.drawBehind {
            val corner = cardCorner.toPx()

            // Light only: a wash of the brand colour from the top corner, fading
            // out into the surface. Dark draws nothing here.
            if (!colors.dark) {
                // Starts and ends outside the card by the corner, so the wash's strongest stop
                // lies in the bleed beyond the top corner.
                val gradientStart = Offset(-corner, -corner)
                val gradientEnd = Offset(size.width + corner, size.height + corner)
                drawRect(
                    Brush.linearGradient(
                        0f to colors.primaryContainer.copy(alpha = WASH_START),
                        WASH_MIDDLE_AT to colors.primaryContainer.copy(alpha = WASH_MIDDLE),
                        1f to colors.surface.copy(alpha = 0f),
                        start = gradientStart,
                        end = gradientEnd,
                    ),
                    topLeft = gradientStart,
                    size = Size(size.width + corner * 2, size.height + corner * 2),
                )
            }

            if (!carDrawn(size.width, corner)) return@drawBehind

            val carRight = carRight(size.width, corner)

            // The photo or the ghost, together with where its fade begins and
            // where the fade completes. A photo with a usable size wins; anything
            // else is the ghost.
            val photoSize = painter?.intrinsicSize?.takeIf { it.width > 0f && it.height > 0f }
            val lit: Float
            val solid: Float
            val carArea =
                if (painter != null && photoSize != null) {
                    val photoHeight = CAR_HEIGHT.toPx()
                    val w = photoWidth(photoSize)
                    // The photo's bottom sits below the card, past its bleed.
                    val bottom = size.height + corner + BELOW_BOTTOM.toPx()
                    val left = carRight - w
                    lit = left + w * PHOTO_FADE_FROM
                    solid = lit + PHOTO_FADE_RUN.toPx()
                    Rect(left = left, top = bottom - photoHeight, right = carRight, bottom = bottom)
                } else {
                    val bodyWidth = entry.proportions.bodyWidth.toFloat() * (1 + TYRE_ALLOWANCE)
                    // Caps the length so the turned ghost's height (bodyWidth × length) stays
                    // within 92% of the card. With bodyWidth 0.4, allowance gives 0.448; a 300 px
                    // card caps at 300 × 0.92 / 0.448 ≈ 616 px. At density 1 the default 255 ×
                    // 1.35 ≈ 344 px is used.
                    val length = ghostLength().coerceAtMost(size.height * GHOST_FILL_HEIGHT / bodyWidth)
                    val midHeight = size.height / 2f
                    val half = bodyWidth * length / 2f
                    val left = carRight - length
                    lit = left
                    solid = left + length * GHOST_FADE_RUN
                    Rect(left = left, top = midHeight - half, right = carRight, bottom = midHeight + half)
                }
            // A zero body width gives a zero-height band, so nothing is drawn.
            if (carArea.width <= 0f || carArea.height <= 0f) return@drawBehind

            // The fade is pushed right so that it never begins before the clear width.
            val reserve = clearWidth()
            // Both ends move by the same amount, so the fade keeps its run. With lit 500 and
            // reserve 620, the fade becomes 620 → solid + 120.
            val reservedAt = (reserve - lit).coerceAtLeast(0f)
            val fadeFrom = lit + reservedAt
            val fadeTo = solid + reservedAt

            // Draw the car into its own layer so the mask below fades only the car.
            val canvas = drawContext.canvas
            // Everything up to restore goes into this layer. The DstIn mask then keeps the car
            // only where the mask is opaque, and the card beneath is untouched.
            canvas.saveLayer(carArea, Paint())
            val carLeft = carArea.left
            val carTop = carArea.top
            val pivot = carArea.center
            if (painter != null && photoSize != null) {
                // Mirrored horizontally about the car's centre.
                scale(scaleX = -1f, scaleY = 1f, pivot = pivot) {
                    translate(left = carLeft, top = carTop) {
                        with(painter) { draw(carArea.size, photoFadeGain) }
                    }
                }
            } else {
                // The ghost is drawn upright and turned a quarter, so it is drawn
                // at the band's size with width and height swapped.
                rotate(degrees = QUARTER_TURN, pivot = pivot) {
                    // Places the swapped-size rect centred on the pivot, so after the quarter turn
                    // it covers carArea exactly.
                    val across = pivot.x - carArea.height / 2f
                    val down = pivot.y - carArea.width / 2f
                    translate(left = across, top = down) {
                        drawGhostCar(
                            entry.proportions,
                            ghostColor,
                            alphaBoost,
                            Size(carArea.height, carArea.width),
                        )
                    }
                }
            }
            // Fade the car out towards the left with a DstIn mask, bleeding a touch
            // past the car's bounds so no edge is left unmasked.
            val bleed = MASK_BLEED.toPx()
            val maskLeft = carLeft - bleed
            val maskTop = carTop - bleed
            val maskRight = carArea.right + bleed
            val maskBottom = carArea.bottom + bleed
            drawRect(
                Brush.horizontalGradient(
                    0f to transparentColor,
                    1f to maskBackdrop,
                    startX = fadeFrom,
                    endX = fadeTo,
                ),
                topLeft = Offset(maskLeft, maskTop),
                size = Size(maskRight - maskLeft, maskBottom - maskTop),
                blendMode = BlendMode.DstIn,
            )
            canvas.restore()
        }
    )
}

// Whether the card, with its bleed on both sides, is wide enough to carry a car.
private fun Density.carDrawn(width: Float, corner: Float): Boolean = corner * 2 + width >= MIN_CARD_WIDTH.toPx()

private fun Density.ghostLength(): Float = CAR_HEIGHT.toPx() * GHOST_LENGTH

/** The car's right edge: past the card's right edge by the bleed and [PAST_END]. */
private fun Density.carRight(width: Float, corner: Float): Float = PAST_END.toPx() + (width + corner)

/**
 * Where, measured from the card's left edge, the car's fade begins, never before
 * [labelsStart]; null when no car is drawn.
 */
fun Density.heroCarStart(
    width: Float,
    cardCorner: Dp,
    photo: ImageBitmap?,
    labelsStart: Float,
): Float? {
    val corner = cardCorner.toPx()
    if (!carDrawn(width, corner)) return null
    val carRight = carRight(width, corner)
    val android = photo?.asAndroidBitmap()
    val lit =
        if (android != null && android.width > 0 && android.height > 0) {
            val w = photoWidth(Size(android.width.toFloat(), android.height.toFloat()))
            // Must match lit in HeroBackdrop's photo branch. Bitmap pixel size is what
            // BitmapPainter reports as its intrinsic size.
            carRight - w + w * PHOTO_FADE_FROM
        } else {
            carRight - ghostLength()
        }
    // Labels push the start right, never left.
    return maxOf(lit, labelsStart)
}

/** The photo's width when scaled to [CAR_HEIGHT]. */
private fun Density.photoWidth(size: Size): Float = size.width * CAR_HEIGHT.toPx() / size.height

/**
 * Loads the photo through [loadPhoto] off the main thread. A null result (no URI,
 * or no bitmap) leaves the ghost in place.
 */
@Composable
fun rememberCarPhoto(
    uri: Uri?,
    loadPhoto: (Uri) -> Bitmap?,
): ImageBitmap? {
    // Keyed on the URI, so a new URI starts from null and shows the ghost while loading;
    // neverEqualPolicy makes every load result count as a change.
    val photo = remember(uri) { mutableStateOf<ImageBitmap?>(null, neverEqualPolicy()) }
    LaunchedEffect(uri) {
        // LaunchedEffect cancels the previous load when the URI changes, so a slow old load cannot
        // overwrite a newer photo. A null URI clears the photo straight away.
        photo.value = uri?.let { withContext(Dispatchers.IO) { loadPhoto(it)?.asImageBitmap() } }
    }
    return photo.value
}

// How far the car's right edge sits past the card's right edge and its bleed.
private val PAST_END = 36.dp

// The light wash's alphas and the position of its middle stop.
private const val WASH_START = 0.85f
private const val WASH_MIDDLE = 0.25f
private const val WASH_MIDDLE_AT = 0.55f

private const val QUARTER_TURN = 90f
private val CAR_HEIGHT = 255.dp
private val BELOW_BOTTOM = 18.dp
private val MIN_CARD_WIDTH = 600.dp

private const val GHOST_LENGTH = 1.35f
private const val GHOST_FILL_HEIGHT = 0.92f

// Extra height added to the ghost's body width.
private const val TYRE_ALLOWANCE = 0.12f

// The fade's share of the ghost's length, where the photo's is a physical width.
private const val GHOST_FADE_RUN = 0.4f
private val PHOTO_FADE_RUN = 120.dp
private const val PHOTO_FADE_FROM = 0.32f

private const val GHOST_ALPHA_DARK = 1.0f
private const val GHOST_ALPHA_LIGHT = 1.4f
private const val PHOTO_ALPHA_DARK = 0.66f
private const val PHOTO_ALPHA_LIGHT = 0.74f

// How far the mask reaches past the car's bounds.
private val MASK_BLEED = 2.dp
