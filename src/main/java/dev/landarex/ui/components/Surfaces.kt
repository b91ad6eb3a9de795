/*
 * Composable building blocks for cards, section headers, tinted pills, status indicators,
 * monospace text and empty states, drawing colors, type and spacing from the Car theme composition
 * locals. BydCard is the base surface that HeroCard and SectionCard wrap their content in, and it
 * adds softShadow, which draws only in the light theme. Both ValuePill overloads share PillSurface
 * for their tinted capsule, and QualifierChip is a text pill in the qualified color. StatusDot
 * maps a LiveStatus to a color and a spoken description, and it runs a halo animation only for
 * LIVE when rememberAmbient() also returns true.
 */
package dev.landarex.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.landarex.R
import dev.landarex.core.present.LiveStatus
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarSemanticColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.LightPalette

private val CARD_CORNER = 20.dp

private val STATUS_DOT = 12.dp

private val ICON_TILE = 40.dp

private val ICON_TILE_GLYPH = 22.dp

private val STATUS_CHIP_HEIGHT = 44.dp

/**
 * The chip glyph reuses the card corner value, so changing CARD_CORNER also resizes the StatusChip
 * icons, which are 20dp today.
 */
private val CHIP_GLYPH = CARD_CORNER

private val PILL_HEIGHT = 28.dp

private val PILL_GLYPH = 16.dp

val BADGE_GLYPH = 18.dp

private val PILL_GAP = 6.dp

private val EMPTY_GLOW = 104.dp

private val EMPTY_MEDALLION = 72.dp

private val EMPTY_GLYPH = 34.dp

private val EMPTY_TEXT_WIDTH = 460.dp

/**
 * Drop and blur come from Space tokens and are turned into pixels inside softShadow at draw time.
 */
private val SHADOW_DROP = Space.hair

private val SHADOW_BLUR = Space.gap

/**
 * Alpha applied to LightPalette.textPrimary to get the shadow color.
 */
private const val SHADOW_ALPHA = 0.06f

/**
 * Tint alphas for the StatusChip background: 0.16 of the chip color on dark and 0.1 on light.
 */
private const val CHIP_TINT_DARK = 0.16f

private const val CHIP_TINT_LIGHT = 0.1f

private const val EMPTY_GLOW_ALPHA = 0.22f

private const val EMPTY_RING_ALPHA = 0.3f

private const val HALO_ALPHA = 0.35f

/**
 * One halo sweep: the pulse goes linearly from 0 to 1 in 1600 ms, then starts again.
 */
private const val HALO_MS = 1600

/**
 * At full pulse the halo radius is core × 2.2; with the default 12dp dot the core is 6dp and the
 * halo reaches 13.2dp.
 */
private const val HALO_REACH = 1.2f

@Composable
fun BydCard(
    modifier: Modifier = Modifier,
    shape: Shape = CarShapes.card,
    containerColor: Color = LocalCarColors.current.surface,
    contentColor: Color = LocalCarColors.current.textPrimary,
    border: Color? = LocalCarSemanticColors.current.hairline,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Remembered before the branch, so the same source survives when onClick switches between null
    // and non-null, and it is shared by pressScale and Surface so the scale follows the Surface's
    // own presses.
    val interaction = remember { MutableInteractionSource() }
    // Only this clickable Surface overload takes onClick and an interaction source, which is why
    // there are two branches; a null border drops the stroke, otherwise it is 1dp.
    if (onClick != null) {
        Surface(
            onClick = onClick,
            modifier = modifier.pressScale(interaction, 0.985f).softShadow(),
            shape = shape,
            color = containerColor,
            contentColor = contentColor,
            border = border?.let { BorderStroke(1.dp, it) },
            interactionSource = interaction,
            content = content,
        )
    } else {
        // The non-clickable card gets the shadow but no press scaling.
        Surface(
            modifier = modifier.softShadow(),
            shape = shape,
            color = containerColor,
            contentColor = contentColor,
            border = border?.let { BorderStroke(1.dp, it) },
            content = content,
        )
    }
}

/**
 * Built from LightPalette whatever the current palette is; softShadow reads it only after checking
 * that the theme is not dark.
 */
private val cardShadowInk: Color
    @Composable get() = LightPalette.textPrimary.copy(alpha = SHADOW_ALPHA)

/** A soft drop shadow behind a rounded card; light theme only. */
@Composable
fun Modifier.softShadow(corner: Dp = CARD_CORNER): Modifier {
    // In the dark theme the modifier comes back unchanged, so no shadow is drawn at all.
    if (LocalCarColors.current.dark) return this
    val ink = cardShadowInk
    // A new Paint is built on each draw; its own color is transparent, so the rounded rect is
    // invisible and only its shadow layer shows, shifted down by SHADOW_DROP and blurred by
    // SHADOW_BLUR.
    return drawBehind {
        drawIntoCanvas { canvas ->
            val paint = Paint()
            paint.asFrameworkPaint().apply {
                color = Color.Transparent.toArgb()
                setShadowLayer(SHADOW_BLUR.toPx(), 0f, SHADOW_DROP.toPx(), ink.toArgb())
            }
            // The rect spans the whole node with `corner` radii, so it only fits shapes with the
            // same corners; BydCard passes no corner, so a card given another shape still gets a
            // 20dp-cornered shadow.
            canvas.nativeCanvas.drawRoundRect(
                0f,
                0f,
                size.width,
                size.height,
                corner.toPx(),
                corner.toPx(),
                paint.asFrameworkPaint(),
            )
        }
    }
}

/**
 * Alphas for the three hero wash stops and the hero border; the dark values run roughly double the
 * light ones.
 */
private const val HERO_WASH_TOP_LIGHT = 0.10f

private const val HERO_WASH_MID_LIGHT = 0.03f

private const val HERO_WASH_END_LIGHT = 0.06f

private const val HERO_EDGE_LIGHT = 0.22f

private const val HERO_WASH_TOP_DARK = 0.20f

private const val HERO_WASH_MID_DARK = 0.06f

private const val HERO_WASH_END_DARK = 0.10f

private const val HERO_EDGE_DARK = 0.35f

@Composable
fun HeroCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(Space.section),
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val atoms = LocalCarDimens.current
    val colors = LocalCarColors.current
    // With no start or end given, the gradient runs from the top-left to the bottom-right of the
    // drawn area: primary at 0.10, primary at 0.03, then energy at 0.06 in the light theme.
    val wash = Brush.linearGradient(
        colors = listOf(
            colors.primary.copy(
                alpha = if (colors.dark) {
                    HERO_WASH_TOP_DARK
                } else {
                    HERO_WASH_TOP_LIGHT
                },
            ),
            colors.primary.copy(
                alpha = if (colors.dark) {
                    HERO_WASH_MID_DARK
                } else {
                    HERO_WASH_MID_LIGHT
                },
            ),
            colors.energy.copy(
                alpha = if (colors.dark) {
                    HERO_WASH_END_DARK
                } else {
                    HERO_WASH_END_LIGHT
                },
            ),
        ),
    )
    // The hero fills the width, takes its container from MaterialTheme's surfaceContainerLow
    // rather than the Car colors, and passes onClick through, so it press-scales only when
    // clickable.
    BydCard(
        modifier = modifier.fillMaxWidth(),
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
        border = colors.primary.copy(
            alpha = if (colors.dark) {
                HERO_EDGE_DARK
            } else {
                HERO_EDGE_LIGHT
            },
        ),
        onClick = onClick,
    ) {
        // The wash is applied before the padding so it covers the padded area too, and it stays
        // inside the card outline because the Surface clips its content to the shape.
        Column(
            modifier = Modifier.background(wash).padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(atoms.gap),
            content = content,
        )
    }
}

/**
 * The header is shown when a title or a trailing slot is present; with only a trailing slot the
 * title becomes an empty string, which still takes the weighted space and pushes the trailing
 * content to the end.
 */
@Composable
fun SectionCard(
    title: String? = null,
    note: String? = null,
    modifier: Modifier = Modifier,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val atoms = LocalCarDimens.current
    BydCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(atoms.cardPadding),
            verticalArrangement = Arrangement.spacedBy(atoms.tightGap),
        ) {
            if (title != null || trailing != null) {
                SectionHeader(title = title.orEmpty(), trailing = trailing)
            }
            if (note != null) {
                Text(
                    text = note,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            content()
        }
    }
}

/**
 * The row is at least touchTarget tall; the weighted title takes all spare width so trailing sits
 * at the far end, and trailing is invoked with this RowScope so it can use row modifiers.
 */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val atoms = LocalCarDimens.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = atoms.touchTarget),
        horizontalArrangement = Arrangement.spacedBy(atoms.gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleLarge,
        )
        trailing?.invoke(this)
    }
}

@Composable
fun RowDivider() {
    HorizontalDivider(color = LocalCarSemanticColors.current.hairline)
}

/**
 * A 40dp tile around a 22dp glyph leaves 9dp on each side; the icon is decorative, with a null
 * description.
 */
@Composable
fun IconTile(icon: ImageVector, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    Box(
        modifier = modifier
            .size(ICON_TILE)
            .background(colors.primaryContainer, CarShapes.chip),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = colors.primaryBright,
            modifier = Modifier.size(ICON_TILE_GLYPH),
        )
    }
}

@Composable
fun OverlineText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = LocalCarColors.current.textSecondary,
) {
    val type = LocalCarType.current
    // Only the first configured locale decides both the casing and the style.
    val locale = LocalConfiguration.current.locales[0]
    val armenian = locale.language == AppLanguage.ARMENIAN.tag
    // Armenian keeps its case and gets its own overline style.
    val displayText = if (armenian) text else text.uppercase(locale)
    Text(
        text = displayText,
        modifier = modifier,
        color = color,
        style = if (armenian) type.overlineArmenian else type.overline,
    )
}

/**
 * Pill background alphas: 0.16 of the pill color on dark and 0.12 on light.
 */
private const val PILL_TINT_DARK = 0.16f

private const val PILL_TINT_LIGHT = 0.12f

/** The shared chrome behind both [ValuePill] surfaces. */
@Composable
private fun PillSurface(
    color: Color,
    modifier: Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val colors = LocalCarColors.current
    // The background comes before the padding so the tint fills the padded area; spacedBy with
    // CenterHorizontally centers the children when the pill is wider than its content.
    Row(
        modifier = modifier
            .heightIn(min = PILL_HEIGHT)
            .background(
                color = color.copy(alpha = if (colors.dark) PILL_TINT_DARK else PILL_TINT_LIGHT),
                shape = CircleShape,
            )
            .padding(horizontal = Space.snug, vertical = Space.hair),
        horizontalArrangement = Arrangement.spacedBy(PILL_GAP, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** One optional glyph and one line of text. */
@Composable
fun ValuePill(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    iconSize: Dp = PILL_GLYPH,
) {
    // Only this overload takes iconSize; the text stays on one line and ends in an ellipsis when
    // space runs out.
    PillSurface(color = color, modifier = modifier) {
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = color,
                modifier = Modifier.size(iconSize),
            )
        }
        Text(
            text = text,
            style = LocalCarType.current.caption,
            color = color,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** Several parts, each a single line, with [separator] between them. */
@Composable
fun ValuePill(
    parts: List<String>,
    color: Color,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    separator: String = PART_SEPARATOR,
) {
    // Read once so separators and parts share one caption style and measure on the same metrics.
    val style = LocalCarType.current.caption
    PillSurface(color = color, modifier = modifier) {
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = color,
                modifier = Modifier.size(PILL_GLYPH),
            )
        }
        // For n parts this lays out 2n − 1 children: every part after the first is preceded by its
        // own separator child. PartsOnLines breaks them into lines and drops a separator at a break.
        Layout(
            content = {
                parts.forEachIndexed { index, part ->
                    if (index > 0) {
                        // The separator cannot wrap and has no ellipsis, so it is either shown
                        // whole or clipped.
                        Text(
                            text = separator,
                            style = style,
                            color = color,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                    // A part that gets less width than it needs ends in an ellipsis instead of
                    // wrapping.
                    Text(
                        text = part,
                        style = style,
                        color = color,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            },
            measurePolicy = PartsOnLines,
        )
    }
}

/**
 * Public, so callers can build text with the same " · " join the pill uses.
 */
const val PART_SEPARATOR = " · "

@Composable
fun QualifierChip(text: String, modifier: Modifier = Modifier) {
    // A one-line pill in the semantic qualified color, with no icon.
    ValuePill(text = text, color = LocalCarSemanticColors.current.qualified, modifier = modifier)
}

@Composable
fun StatusDot(
    status: LiveStatus,
    modifier: Modifier = Modifier,
    size: Dp = STATUS_DOT,
) {
    val semantic = LocalCarSemanticColors.current
    // These when expressions take no else, so a new LiveStatus fails to compile until both of them
    // map it.
    val color = when (status) {
        LiveStatus.LIVE -> semantic.good
        LiveStatus.RUNNING_WITHOUT_CAR -> semantic.attention
        LiveStatus.STOPPED -> semantic.unavailable
    }
    val description = stringResource(
        when (status) {
            LiveStatus.LIVE -> R.string.s_status_live
            LiveStatus.RUNNING_WITHOUT_CAR -> R.string.s_status_no_car
            LiveStatus.STOPPED -> R.string.s_status_stopped
        },
    )
    // Because of &&, rememberAmbient() is called only when the status is LIVE.
    val pulsing = status == LiveStatus.LIVE && rememberAmbient()
    // The infinite transition is composed only while pulsing; when pulsing turns false it leaves
    // composition, the animation stops, and the null pulse draws no halo.
    val pulse = if (pulsing) {
        rememberInfiniteTransition(label = "statusDot").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(durationMillis = HALO_MS, easing = LinearEasing)),
            label = "halo",
        ).value
    } else {
        null
    }
    val alpha = pulse
    // The canvas is twice the dot size, 24dp by default, to leave room for the halo around the
    // core.
    Canvas(
        modifier = modifier
            .size(size * 2)
            .semantics { contentDescription = description },
    ) {
        // Here `size` is the Dp parameter, since a local name takes priority over DrawScope.size;
        // with 12dp, core is 6dp in pixels.
        val core = size.toPx() / 2f
        if (alpha != null) {
            // The halo fades as it grows: at pulse 0.5 its alpha is 0.5 × 0.35 = 0.175 and its
            // radius is 6dp × 1.6 = 9.6dp, and at pulse 1 it is fully transparent.
            drawCircle(
                color = color.copy(alpha = (1f - alpha) * HALO_ALPHA),
                radius = core * (1f + alpha * HALO_REACH),
            )
        }
        // The core is drawn after the halo so it sits on top, centered on the canvas.
        drawCircle(color = color, radius = core)
    }
}

@Composable
fun StatusChip(
    text: String,
    color: Color,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty semantics block with mergeDescendants joins the icon, text and click action into
    // one accessibility node.
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // The outer row keeps the touch target; the tinted chip inside takes the click.
    Row(
        modifier = modifier
            .heightIn(min = LocalCarDimens.current.touchTarget)
            .semantics(mergeDescendants = true) { },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clip comes before background and clickable so both the tint and the ripple stay inside
        // the chip shape; the inner chip is at least 44dp tall inside the outer touch-target row.
        Row(
            modifier = Modifier
                .heightIn(min = STATUS_CHIP_HEIGHT)
                .clip(CarShapes.chip)
                .background(
                    color.copy(alpha = if (colors.dark) CHIP_TINT_DARK else CHIP_TINT_LIGHT),
                    CarShapes.chip,
                )
                .clickable(
                    role = Role.Button,
                    onClick = onClick,
                )
                .padding(start = Space.snug, end = Space.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = color,
                modifier = Modifier.size(CHIP_GLYPH),
            )
            Spacer(Modifier.width(Space.tight))
            // weight(1f, fill = false) lets the text shrink but not stretch, so after two lines it
            // ends in an ellipsis and the chevron stays visible.
            Text(
                text = text,
                modifier = Modifier.weight(1f, fill = false),
                color = color,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = type.label,
            )
            Icon(
                imageVector = CarIcons.chevronRight,
                contentDescription = null,
                tint = color,
                modifier = Modifier
                    .padding(start = Space.hair)
                    .size(CHIP_GLYPH),
            )
        }
    }
}

@Composable
fun DumpText(text: String, modifier: Modifier = Modifier) {
    val atoms = LocalCarDimens.current
    // The scroll position survives recomposition but starts again at the top when DumpText leaves
    // and re-enters composition.
    val scroll = rememberScrollState()
    // The fade gets the current canScrollForward value, so it is recomputed as the text scrolls
    // toward its end.
    Box(modifier = modifier.bottomFade(scroll.canScrollForward, atoms.fadeEdge)) {
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scroll)
                // Bottom clearance so the last line can scroll out from under the fade.
                .padding(bottom = atoms.fadeEdge),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontFamily = FontFamily.Monospace,
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )
    }
}

/**
 * The column is top-aligned and centered horizontally; the supporting text and its spacer appear
 * only when supporting is non-null, and the action button appears only when both actionLabel and
 * onAction are given.
 */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    supporting: String?,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Column(
        modifier = modifier.padding(Space.wide),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A soft radial glow behind the medallion.
        Box(
            modifier = Modifier
                .size(EMPTY_GLOW)
                .drawWithCache {
                    // Built in drawWithCache so the brush is recreated only when the cache is
                    // invalidated; its radius is half the smaller side, so the 104dp glow fades to
                    // transparent at its own edge.
                    val glow = Brush.radialGradient(
                        colors = listOf(
                            colors.primary.copy(alpha = EMPTY_GLOW_ALPHA),
                            colors.primary.copy(alpha = 0f),
                        ),
                        center = Offset(size.width / 2f, size.height / 2f),
                        radius = size.minDimension / 2f,
                    )
                    onDrawBehind { drawCircle(brush = glow) }
                },
            contentAlignment = Alignment.Center,
        ) {
            // The 72dp medallion leaves a 16dp band of visible glow on each side of the 104dp box.
            Box(
                modifier = Modifier
                    .size(EMPTY_MEDALLION)
                    .background(colors.primaryContainer, CircleShape)
                    .border(1.dp, colors.primary.copy(alpha = EMPTY_RING_ALPHA), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(EMPTY_GLYPH),
                    tint = colors.primaryBright,
                )
            }
        }
        Spacer(Modifier.height(Space.gutter))
        // Title and supporting text are capped at 460dp wide and centered, so long strings wrap
        // instead of spanning wide screens.
        Text(
            text = title,
            style = type.titleSmall,
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = EMPTY_TEXT_WIDTH),
        )
        if (supporting != null) {
            Spacer(Modifier.height(Space.tight))
            Text(
                text = supporting,
                style = type.body,
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier.widthIn(max = EMPTY_TEXT_WIDTH),
            )
        }
        if (actionLabel != null && onAction != null) {
            Spacer(Modifier.height(Space.section))
            SecondaryButton(text = actionLabel, onClick = onAction)
        }
    }
}
