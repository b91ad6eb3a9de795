package dev.landarex.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.LiveStatus
import dev.landarex.ui.LinkStatus
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarSemanticColors
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.Space

/**
 * Ambient link status for the whole screen tree, so screens can render a
 * [LinkLine] in their header without their own state read. The default is a
 * plain [LinkStatus].
 */
val LocalLink = staticCompositionLocalOf<LinkStatus> { LinkStatus() }

private val LINK_DOT = 8.dp

/**
 * The shared link indicator.
 *
 * Reads the ambient [LinkStatus]. The dot uses the shared [StatusDot]. [detail] is an
 * optional detail that is folded into the same label. [showCharging] decides whether
 * a charging car is reported as charging instead of its live state.
 */
@Composable
fun LinkLine(
    modifier: Modifier = Modifier,
    detail: String? = null,
    liveLabel: Int = R.string.s_state_live,
    showCharging: Boolean = true,
) {
    val status = LocalLink.current
    val colors = LocalCarColors.current
    // Charging outranks the live state only when showCharging is set. A car without a live link
    // reads as waiting, and every other state reads as stopped.
    val link = when {
        showCharging && status.charging -> R.string.s_state_charging
        status.live == LiveStatus.LIVE -> liveLabel
        status.live == LiveStatus.RUNNING_WITHOUT_CAR -> R.string.s_state_waiting
        else -> R.string.s_state_stopped
    }
    // The detail is folded into a single string with the link label, not shown as a second text.
    val label = detail?.let { stringResource(R.string.s_link_with_detail, stringResource(link), it) }
        ?: stringResource(link)
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // The dot follows the live state even while the label reports charging.
        StatusDot(status.live, size = LINK_DOT)
        Spacer(Modifier.width(Space.hair))
        // Charging uses the energy colour; a live link reads as primary text,
        // anything else as secondary text.
        Text(
            label,
            color = when {
                // These conditions mirror the label choice above, so the colour always matches the
                // label.
                showCharging && status.charging -> colors.energy
                status.live == LiveStatus.LIVE -> colors.textPrimary
                else -> colors.textSecondary
            },
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * The shared screen header: a title with an optional detail or link line, an
 * optional [leading] slot and an optional [trailing] row of actions.
 */
@Composable
fun ScreenHeader(
    title: String,
    modifier: Modifier = Modifier,
    detail: String? = null,
    showLink: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
    gutter: Dp = Space.gutter,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val dims = LocalCarDimens.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = gutter)
            .heightIn(min = dims.headerHeight),
        verticalAlignment = Alignment.Top,
    ) {
        if (leading != null) {
            // The leading slot is fixed to the header height and centred in it, so it lines up
            // with the trailing row.
            Box(Modifier.height(dims.headerHeight), contentAlignment = Alignment.Center) { leading() }
            Spacer(Modifier.width(dims.gap))
        }
        Column(
            Modifier
                .weight(1f)
                .padding(top = Space.tight),
            verticalArrangement = Arrangement.spacedBy(HEADER_TITLE_GAP),
        ) {
            // showLink takes precedence over detail. In that branch the detail goes into the link
            // line and is not shown on its own.
            when {
                showLink -> {
                    Text(
                        title,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    // The detail may be null here. LinkLine then shows only the link label.
                    LinkLine(detail = detail)
                }
                detail != null -> {
                    Text(
                        title,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Text(
                        detail,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
                else -> {
                    Text(
                        title,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                }
            }
        }
        if (trailing != null) {
            // Trailing actions keep at least the header height as their row.
            Row(
                Modifier.heightIn(min = dims.headerHeight).overhangTapMargins(),
                horizontalArrangement = Arrangement.spacedBy(Space.snug),
                verticalAlignment = Alignment.CenterVertically,
            ) { trailing() }
        }
    }
}

private val HEADER_TITLE_GAP = 2.dp

/**
 * A scrolling page body with its own padding.
 *
 * When the content extends past an edge the viewport fades to transparent at that
 * edge (the top one only when [fadeTop] is set). Neither edge fades when there is
 * nowhere to scroll.
 */
@Composable
fun ScrollPane(
    modifier: Modifier = Modifier,
    state: ScrollState = rememberScrollState(),
    values: PaddingValues = PaddingValues(horizontal = LocalCarDimens.current.screenPadding),
    spacing: Dp = LocalCarDimens.current.gap,
    fadeTop: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    val dims = LocalCarDimens.current
    // The fade is drawn on the viewport box, not on the scrolled content.
    Box(
        modifier
            .fillMaxSize()
            .scrollEdgeFade(
                showTop = fadeTop && state.canScrollBackward,
                showBottom = state.canScrollForward,
                fadeBottom = dims.fadeEdge,
            ),
    ) {
        // The padding comes after verticalScroll, so it belongs to the scrolled content and
        // scrolls with it. The extra bottom inset sits below the last item.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(state)
                .padding(values)
                .padding(bottom = dims.screenPadding),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) { content() }
    }
}

/**
 * Fade the top and bottom edges of a scroll viewport, each on its own.
 */
@Composable
private fun Modifier.scrollEdgeFade(
    showTop: Boolean,
    showBottom: Boolean,
    fadeBottom: Dp,
    fadeTop: Dp = TOP_FADE,
): Modifier {
    // With motion disabled, the duration is 0 and the fades switch on and off at once.
    val spec = tween<Float>(durationMillis = if (LocalCarMotion.current.enabled) 280 else 0)
    val top by animateFloatAsState(if (showTop) 1f else 0f, spec, label = "fadeTop")
    val bottom by animateFloatAsState(if (showBottom) 1f else 0f, spec, label = "fadeBottom")
    // With both edges fully faded out, no offscreen layer is allocated and the modifier is
    // returned unchanged.
    if (top <= 0f && bottom <= 0f) return this
    // Offscreen compositing keeps DstIn inside this layer. Without it the mask would also cut into
    // whatever is drawn behind the viewport.
    return graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }.drawWithContent {
        drawContent()
        if (top > 0f) {
            // The fade depth grows with the animation, so a 16.dp fade at top = 0.5 is 8.dp deep.
            val h = fadeTop.toPx() * top
            drawRect(
                brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black), startY = 0f, endY = h),
                size = Size(size.width, h),
                blendMode = BlendMode.DstIn,
            )
        }
        if (bottom > 0f) {
            // The mask is anchored to the bottom edge, so it grows upward as bottom rises from 0
            // to 1.
            val h = fadeBottom.toPx() * bottom
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(Color.Black, Color.Transparent), startY = size.height - h, endY = size.height
                ),
                topLeft = Offset(0f, size.height - h),
                size = Size(size.width, h),
                blendMode = BlendMode.DstIn,
            )
        }
    }
}

/**
 * A full-height sheet of the given [width] with a section header and a scrolling
 * body.
 */
@Composable
fun SideSheet(
    title: String,
    width: Dp,
    modifier: Modifier = Modifier,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = modifier.width(width).fillMaxHeight(),
        shape = CarShapes.sheet,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        border = BorderStroke(1.dp, LocalCarSemanticColors.current.hairline),
    ) {
        Column(Modifier.fillMaxSize()) {
            // The header and the body share cardPadding as their horizontal inset.
            SectionHeader(title, Modifier.padding(horizontal = LocalCarDimens.current.cardPadding), trailing)
            // The scrolling body uses the same horizontal inset as the header.
            ScrollPane(
                Modifier.weight(1f),
                values = PaddingValues(horizontal = LocalCarDimens.current.cardPadding),
                content = content,
            )
        }
    }
}

/**
 * Paints the app background with a soft radial glow near the top-start corner.
 */
@Composable
fun Modifier.contentSurface(): Modifier {
    val colors = LocalCarColors.current
    // The flat colour is painted first and the glow over it. Both stay behind the content.
    return background(colors.background, RectangleShape).drawBehind {
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(colors.backgroundGlow, colors.backgroundGlow.copy(alpha = 0f)),
                center = Offset(size.width * GLOW_X, -size.height * GLOW_RISE),
                radius = maxOf(size.width, size.height) * GLOW_EXTENT,
            ),
        )
    }
}

// Glow centre as fractions of the size, and its radius as a fraction of the
// larger side.
private const val GLOW_EXTENT = 0.75f
private const val GLOW_X = 0.08f
private const val GLOW_RISE = 0.05f
/**
 * This is the default depth of the top fade. The bottom depth comes from the dimens.
 */
private val TOP_FADE = 16.dp

/**
 * Fade this viewport toward its bottom edge while [state] can still scroll forward.
 */
@Composable
fun Modifier.bottomFade(state: LazyListState): Modifier =
    bottomFade(state.canScrollForward, LocalCarDimens.current.fadeEdge)

/**
 * Fade this viewport toward its bottom edge over [fade] while [visible], animating
 * the fade in and out.
 *
 * Offscreen compositing plus DstIn makes the gradient mask the content instead of
 * painting over it.
 */
@Composable
fun Modifier.bottomFade(visible: Boolean, fade: Dp): Modifier {
    // The fade animates toward 1 while visible and toward 0 otherwise. The mask depth scales with
    // this value.
    val forward by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = if (LocalCarMotion.current.enabled) 280 else 0),
        label = "fade",
    )
    // The layer is dropped once the fade has fully animated out.
    if (forward <= 0f) return this
    // Without offscreen compositing, DstIn would reach past this layer and cut into what lies
    // behind it.
    return graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            drawContent()
            // For example, with fade = 24.dp and forward = 0.25, the fade is 6.dp deep at the
            // bottom edge.
            val h = fade.toPx() * forward
            drawRect(
                brush = Brush.verticalGradient(listOf(Color.Black, Color.Transparent), startY = size.height - h, endY = size.height),
                topLeft = Offset(0f, size.height - h),
                size = Size(size.width, h),
                blendMode = BlendMode.DstIn,
            )
        }
}
