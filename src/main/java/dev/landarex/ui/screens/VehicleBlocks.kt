/*
 * Provides the Compose building blocks for vehicle status screens: titled system cards, hero
 * tiles, metric and two-column rows, alert and overflow chips, range and split bars, and
 * collapsible hints. Most blocks read palette, type and motion from composition locals, and many
 * also read LocalVehicleStale. While it is set, semantic tints give way to neutral inks through
 * valueInk and local checks, warning glyphs hide and TileRow dims its tiles. Hint state belongs to
 * the caller's Hints object: a block with a hintKey shows a HintBadge whose tap passes that key to
 * onToggle, and an HintText that expands while hints.open equals the key. The bars share
 * animatedFraction, which clamps a target to 0..1 and animates toward it.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.landarex.R
import dev.landarex.core.present.Cue
import dev.landarex.core.present.VehicleCues
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.Skeleton
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/** Duration of a bar's first fill from empty; later changes animate faster. */
private const val BAR_ENTRY_MS = 600

/** Width of each value column in [PairHeader] and [PairRow]. */
val PairColumnWidth = 96.dp

/**
 * Shared height for the alert chip minimum, running tokens and the more chip's reported layout
 * height; through VEHICLE_MEDALLION it also sizes the icon medallions, so these elements line up
 * when placed in one row.
 */
val ChipHeight = 40.dp

/**
 * Side of the square icon medallion in SystemCard and VehicleTile, tied to ChipHeight so a
 * medallion is exactly as tall as a chip beside it.
 */
val VEHICLE_MEDALLION: Dp = ChipHeight

/**
 * Glyph size inside a medallion; on the 40dp medallion it leaves (40 - 22) / 2 = 9dp of wash on
 * each side.
 */
private val MEDALLION_GLYPH: Dp = 22.dp

/** Tile row alpha while the vehicle data is stale. */
private const val STALE_TILE_ALPHA = 0.62f

/** Accent wash alpha on dark palettes. */
private const val TINT_DARK = 0.14f

/** Accent wash alpha on light palettes. */
private const val TINT_LIGHT = 0.1f

/**
 * True while the vehicle data on screen is stale: values lose their semantic colours,
 * warning glyphs hide and tile rows dim.
 */
val LocalVehicleStale = staticCompositionLocalOf<Boolean> { false }

/** Minimum touch target of the hint badge and the more chip. */
val HINT_TOUCH = 56.dp

/** Minimum height of a metric or pair row. */
private val ROW_MIN = 48.dp

/** A tinted alert chip: icon and text on a wash of [color]; goes neutral while stale. */
@Composable
fun AlertChip(text: String, icon: ImageVector, color: Color, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val stale = LocalVehicleStale.current
    val space = Space
    // While stale, fill and edge switch to the surface and border colours and the chip loses its
    // semantic tint. Otherwise the chip colour is washed at 0.14 on dark or 0.1 on light palettes,
    // with a stronger 0.4 or 0.35 edge so the outline stays visible on the faint fill.
    val fill = if (stale) colors.surfaceHigh
    else color.copy(alpha = if (colors.dark) TINT_DARK else TINT_LIGHT)
    val edge = if (stale) colors.border
    else color.copy(alpha = if (colors.dark) 0.4f else 0.35f)
    // heightIn sets only a minimum of ChipHeight, so two-line text can make the chip taller
    // instead of clipping it.
    Row(
        modifier
            .heightIn(min = ChipHeight)
            .background(fill, CarShapes.chip)
            .border(1.dp, edge, CarShapes.chip)
            .padding(horizontal = space.snug, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(space.tight),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon takes the raw chip colour, or secondary text ink while stale; it has no content
        // description because the text beside it carries the meaning.
        Icon(
            imageVector = icon, contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (stale) colors.textSecondary else color
        )
        Text(
            text = text,
            color = if (stale) colors.textSecondary else colors.textPrimary,
            style = LocalCarType.current.label,
            maxLines = 2, overflow = TextOverflow.Ellipsis
        )
    }
}

/** Cell range strip: the [lo]..[hi] span drawn over the scale from [VehicleCues.cellScale], with the scale ends labelled below. */
@Composable
fun CellRangeStrip(lo: Double, hi: Double, color: Color, scaleText: (Double) -> String) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val space = Space

    // cellScale returns its bounds as a pair of untyped values, which are cast to Double here; lo
    // and hi are then expressed as fractions of that scale.
    val (scaleLo, scaleHi) = VehicleCues.INSTANCE.cellScale(lo, hi).let { it.first as Double to it.second as Double }
    val span = scaleHi - scaleLo
    // Example: if cellScale gave 3.0..4.2 and the cells span 3.3..3.6, then span is 1.2, fLo is
    // 0.25 and fHi is 0.5. animatedFraction clamps each value to 0..1, so a reading outside the
    // scale pins to that end.
    val fLo = animatedFraction(((lo - scaleLo) / span).toFloat())
    val fHi = animatedFraction(((hi - scaleLo) / span).toFloat())

    // The span falls back to secondary text ink when the data is stale or the caller passes the
    // primary text colour; any other colour, such as a warning ink, is used as given.
    val fill = if (LocalVehicleStale.current || color == colors.textPrimary) colors.textSecondary
    else color

    Column(
        Modifier.fillMaxWidth()
            .padding(top = space.tight, bottom = space.tight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Neutral track with the span between the lowest and highest cell filled in [fill].
        Canvas(Modifier.fillMaxWidth().height(10.dp)) {
            // A corner radius of half the height turns both the track and the span into pills.
            val track = CornerRadius(size.height / 2f, size.height / 2f)
            drawRoundRect(colors.chartGrid, cornerRadius = track)
            val left = size.width * fLo
            // Both edges are animated on their own, so while one moves the span can briefly be
            // narrower or wider than its target.
            val width = (fHi - fLo) * size.width
            // coerceAtLeast keeps a 3dp mark visible when lo equals hi or the span rounds to
            // almost nothing, for example when every cell reads the same.
            drawRoundRect(
                color = fill,
                topLeft = Offset(left, 0f),
                size = Size(width.coerceAtLeast(3.dp.toPx()), size.height),
                cornerRadius = track
            )
        }
        Row(
            Modifier.fillMaxWidth().padding(top = space.hair),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // The low label takes all the remaining width, which pushes the high label to the
            // right end, under the top of the scale.
            Text(scaleText(scaleLo), Modifier.weight(1f),
                color = colors.textSecondary, style = type.caption
            )
            Text(scaleText(scaleHi),
                color = colors.textSecondary, style = type.caption
            )
        }
    }
}

/** Inline "?" that toggles an explanation; the circle fills and the glyph brightens while [open]. */
@Composable
fun HintBadge(open: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val motion = LocalCarMotion.current
    // When closed, the badge fades the same container colour to zero alpha instead of to a
    // different colour, so the animation changes opacity only.
    val fill by animateColorAsState(
        if (open) colors.primaryContainer else colors.primaryContainer.copy(alpha = 0F),
        motion.standard(), label = "hintFill"
    )
    // The ring and the question mark share this ink; both animate from secondary text to the
    // bright primary as the hint opens.
    val ink by animateColorAsState(
        if (open) colors.primaryBright else colors.textSecondary,
        motion.standard(),
        label = "hintInk"
    )
    // One string serves as the click label and as the content description of the 56dp target.
    val hint = stringResource(R.string.s_vehicle_help)
    val touch = remember { MutableInteractionSource() }
    // The clipped 56dp circle is the touch target. Its unbounded ripple reaches a 24dp radius,
    // while the visible ring inside is only 28dp wide.
    Box(
        modifier
            .size(HINT_TOUCH)
            .clip(CircleShape)
            .clickable(
                interactionSource = touch,
                indication = ripple(bounded = false, radius = 24.dp),
                onClickLabel = hint,
                role = Role.Button,
                onClick = onClick
            ).semantics(mergeDescendants = false) { contentDescription = hint },
        contentAlignment = Alignment.Center
    ) {
        Box(
            Modifier
                .size(28.dp)
                .background(fill, CircleShape)
                .border(1.5.dp, ink, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "?",
                color = ink,
                style = LocalCarType.current.label.copy(fontWeight = FontWeight.Bold)
            )
        }
    }
}

/** Explanation panel that expands under its row while the matching [HintBadge] is open. */
@Composable
fun HintText(visible: Boolean, text: String) {
    val colors = LocalCarColors.current
    val motion = LocalCarMotion.current
    // On entry and on exit the expand and the fade run together with the shared standard spec, so
    // content below the panel slides as it opens or closes.
    AnimatedVisibility(
        visible = visible,
        enter = expandVertically(motion.standard()) + fadeIn(motion.standard()),
        exit = shrinkVertically(motion.standard()) + fadeOut(motion.standard())
    ) {
        val space = Space
        // The background sits between the two paddings: the outer padding spaces the panel from
        // the row above and the next item, and the inner padding insets the icon and text within
        // the surfaceHigh fill.
        Row(
            Modifier
                .padding(top = space.hair, bottom = space.tight)
                .fillMaxWidth()
                .background(
                    colors.surfaceHigh,
                    CarShapes.input
                ).padding(horizontal = space.gap, vertical = space.snug),
            horizontalArrangement = Arrangement.spacedBy(space.snug),
            verticalAlignment = Alignment.Top
        ) {
            // With top-aligned content, the 1dp top padding moves the 18dp icon slightly down
            // relative to the first line of text.
            Icon(
                imageVector = CarIcons.infoOutline, contentDescription = null,
                modifier = Modifier
                    .padding(top = 1.dp)
                    .size(18.dp),
                tint = colors.primaryBright
            )
            Text(
                text = text,
                color = colors.textSecondary,
                style = LocalCarType.current.label.copy(
                    fontWeight = FontWeight.Normal,
                    lineHeight = 20.sp
                )
            )
        }
    }
}

/** One metric row: label and an optional [HintBadge] on the left, value and caption on the right. */
@Composable
fun MetricRow(
    label: String, value: String?, valueColor: Color = LocalCarColors.current.textPrimary,
    hints: Hints? = null, hintKey: String? = null, hintText: String? = null,
    caption: String? = null, divider: Boolean = true, warning: Boolean = false
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val stale = LocalVehicleStale.current
    val space = Space

    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (divider) HorizontalDivider(thickness = 1.dp, color = colors.divider)
        // The label area is weighted and the value column is sized to its content, so long values
        // keep their width and the label wraps or ellipsizes. ROW_MIN keeps single-line rows at
        // 48dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = ROW_MIN),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Label plus its optional hint badge.
            Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f, fill = false) lets the label shrink only when space runs out, so the
                // hint badge stays right after the text instead of being pushed to the far edge.
                Text(
                    text = label,
                    Modifier
                        .weight(1f, fill = false)
                        .padding(vertical = space.tight),
                    color = colors.textSecondary, style = type.body,
                    maxLines = 2, overflow = TextOverflow.Ellipsis
                )
                // The badge needs both hints and hintKey. It is open when hints.open equals this
                // key, and a tap hands the key to onToggle, which decides what opens next.
                if (hints != null && hintKey != null) {
                    HintBadge(open = hints.open == hintKey, onClick = { hints.onToggle(hintKey) })
                }
            }
            Spacer(Modifier.width(space.snug))
            Column(Modifier.padding(vertical = space.tight), horizontalAlignment = Alignment.End) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The warning glyph is dropped while the data is stale.
                    if (warning && value != null && !stale) Icon(
                        imageVector = CarIcons.attention, contentDescription = null,
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .size(18.dp),
                        tint = colors.warning
                    )
                    // A null value shows the dash string, and valueInk then returns the muted
                    // colour. A present value passes valueColor through valueInk's stale and
                    // success rules.
                    Text(
                        text = value ?: stringResource(R.string.s_dash),
                        color = valueInk(valueColor, value != null),
                        style = type.titleSmall, textAlign = TextAlign.End,
                        maxLines = 2
                    )
                }
                // The caption sits under the value, end-aligned, in secondary ink, and is not
                // affected by the stale state.
                if (caption != null) {
                    Text(
                        caption, color = colors.textSecondary, style = type.caption,
                        textAlign = TextAlign.End, maxLines = 2
                    )
                }
            }
        }
        // The panel needs hintText as well as the badge's two inputs. Because it sits inside this
        // row's Column, it expands under the whole row, divider to divider.
        if (hints != null && hintKey != null && hintText != null) {
            HintText(visible = hints.open == hintKey, text = hintText)
        }
    }
}

/** Stadium "+N" chip for items that didn't fit; tappable when [onClick] is set. */
@Composable
fun MoreChip(count: Int, onClick: (() -> Unit)?, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val shapes = CarShapes
    val space = Space
    // count both picks the plural form and fills the format argument. The resulting label is
    // exposed only to accessibility; the chip itself shows "+N".
    val label = pluralStringResource(R.plurals.q_vehicle_more_items, count, count)
    val touch = remember { MutableInteractionSource() }
    // Reports the chip's height to the parent while the touch area inside stays at least [HINT_TOUCH] tall.
    Box(
        modifier
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints.copy(minHeight = 0, maxHeight = Int.MAX_VALUE))
                // Example: the inner content is at least 56dp tall because of heightIn(min =
                // HINT_TOUCH). It is placed at (40 - 56) / 2 = -8dp, so the parent lays out a 40dp
                // item while the touch area spills 8dp above and below. The width passes through
                // unchanged.
                val h = ChipHeight.roundToPx()
                layout(placeable.width, h) { placeable.place(0, (h - placeable.height) / 2) }
            }.heightIn(min = HINT_TOUCH)
            .then(
                if (onClick == null) Modifier
                else Modifier.clickable(
                    interactionSource = touch,
                    indication = null,
                    onClickLabel = label,
                    role = Role.Button,
                    onClick = onClick
                )
            ).semantics(mergeDescendants = false) { contentDescription = label },
        contentAlignment = Alignment.Center
    ) {
        // clickable has no indication. The ripple is drawn here instead, through indication on the
        // shared interaction source, so press feedback stays within the clipped 40dp chip rather
        // than the larger touch area.
        Box(
            Modifier
                .height(ChipHeight)
                .clip(shapes.chip)
                .background(
                    colors.surfaceHigh,
                    shapes.chip
                ).border(1.dp, colors.border, shapes.chip)
                .indication(touch, ripple())
                .padding(horizontal = space.snug),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "+$count",
                color = colors.textPrimary,
                style = LocalCarType.current.label,
                maxLines = 1
            )
        }
    }
}

/**
 * Column titles for PairRow. A weighted spacer pushes two PairColumnWidth columns, spaced by
 * space.section, to the right edge. PairRow lays out its values with the same width, spacing and
 * end alignment, so each title sits above its values.
 */
@Composable
fun PairHeader(first: String, second: String) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val space = Space

    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = space.hair, bottom = space.tight),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Spacer(Modifier.weight(1f))
        Row(
            horizontalArrangement = Arrangement.spacedBy(space.section),
            verticalAlignment = Alignment.Top
        ) {
            for (title in listOf(first, second)) {
                Text(
                    title,
                    Modifier.width(PairColumnWidth),
                    color = colors.textSecondary,
                    style = type.caption,
                    textAlign = TextAlign.End,
                    maxLines = 2
                )
            }
        }
    }
}

/**
 * One label with two values in the columns of [PairHeader]; a missing value reads
 * [R.string.s_dash] in the muted ink.
 */
@Composable
fun PairRow(
    label: String, first: String?, second: String?,
    firstColor: Color = LocalCarColors.current.textPrimary,
    secondColor: Color = LocalCarColors.current.textPrimary, divider: Boolean = true
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val space = Space
    val dash = stringResource(R.string.s_dash)

    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The divider is drawn above the row, so a caller turns it off for the first row under a
        // header.
        if (divider) HorizontalDivider(thickness = 1.dp, color = colors.divider)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = ROW_MIN)
                .padding(vertical = space.tight),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                label,
                Modifier.weight(1f),
                color = colors.textSecondary,
                style = type.body,
                maxLines = 2, overflow = TextOverflow.Ellipsis
            )
            // The label is weighted and takes whatever width is left after the two fixed value
            // columns and this gap.
            Spacer(Modifier.width(space.tight))
            Row(
                horizontalArrangement = Arrangement.spacedBy(space.section),
                verticalAlignment = Alignment.Top
            ) {
                // Each value is paired with its ink. Example: first = "12 kWh" and second = null
                // give the value in firstColor, filtered through valueInk, in the first column and
                // a muted dash in the second.
                val cells = listOf(
                    first to firstColor,
                    second to secondColor
                )
                for ((value, ink) in cells) {
                    Text(
                        text = value ?: dash,
                        Modifier.width(PairColumnWidth),
                        color = valueInk(ink, value != null),
                        style = type.titleSmall,
                        textAlign = TextAlign.End,
                        maxLines = 2
                    )
                }
            }
        }
    }
}

/**
 * A running-system token: the icon with its label beside it when [showLabel], otherwise a
 * square icon that carries the label as its content description.
 */
@Composable
fun RunningToken(icon: ImageVector, label: String, showLabel: Boolean, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val space = Space
    val stale = LocalVehicleStale.current
    // With a label, the token is padded and its width follows its content. Without one, it is
    // fixed at ChipHeight wide, which makes a square as tall as it is wide. Only the icon-only
    // form sets a content description, since otherwise the Text is read aloud.
    Row(
        modifier
            .height(ChipHeight)
            .background(
                colors.surfaceHigh,
                CarShapes.chip
            ).then(
                if (showLabel) Modifier.padding(start = 10.dp, end = space.snug)
                else Modifier.width(ChipHeight)
            ).then(if (showLabel) Modifier else Modifier.semantics { contentDescription = label }),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (showLabel) Arrangement.spacedBy(space.tight) else Arrangement.Center
    ) {
        // The icon keeps secondary text ink in every state, so only the label greys out while
        // stale.
        Icon(
            icon, null, Modifier.size(20.dp),
            tint = colors.textSecondary
        )
        if (showLabel) Text(
            text = label,
            color = if (stale) colors.textSecondary else colors.textPrimary,
            style = type.label, maxLines = 1
        )
    }
}

/**
 * A bar split at [percent]: the left share in the energy colour, the rest in a faded copy of it;
 * both go neutral while stale.
 */
@Composable
fun SplitBar(percent: Int, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    val stale = LocalVehicleStale.current
    val fill = if (stale) colors.textSecondary else colors.energy
    // percent becomes a fraction, and animatedFraction clamps it, so values below 0 or above 100
    // show an empty or a full bar.
    val target = percent / 100f
    val progress = animatedFraction(target)
    Canvas(modifier.fillMaxWidth().height(8.dp)) {
        // mark is a 3dp gap between the filled share and the remainder; it is taken off the width
        // before the split.
        val mark = 3.dp.toPx()
        val radius = CornerRadius(size.height / 2f, size.height / 2f)
        // Example at one pixel per dp: width 303px at 40 percent gives w = 300 * 0.4 = 120px. The
        // gap spans 120..123, and the faded rest is 303 - 3 - 120 = 180px starting at 123.
        val w = (size.width - mark) * progress
        // Pieces of half a pixel or less are skipped, so at 0 or 100 percent only one piece is
        // drawn, with no sliver beside it.
        if (w > 0.5f) drawRoundRect(fill, size = Size(w, size.height), cornerRadius = radius)
        val rest = size.width - mark - w
        if (rest > 0.5f) drawRoundRect(
            fill.copy(alpha = 0.45f),
            Offset(w + mark, 0f), Size(rest, size.height), radius
        )
    }
}

/** A section heading inside a card body, with an optional hint badge, caption and hint text. */
@Composable
fun SubHeader(
    title: String,
    hints: Hints? = null, hintKey: String? = null,
    hintText: String? = null, caption: String? = null
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val space = Space

    // The row, the caption and the hint panel are emitted straight into the caller's layout with
    // no wrapping Column, so they stack only when the caller lays out vertically.
    Row(
        Modifier
            .padding(top = space.snug)
            .fillMaxWidth()
            .heightIn(min = 44.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // fill = false keeps the optional badge right after a short title instead of at the row's
        // end.
        Text(
            text = title,
            Modifier.weight(1f, fill = false),
            color = colors.textPrimary, style = type.bodyStrong,
            maxLines = 2, overflow = TextOverflow.Ellipsis
        )
        // The same key rules apply as in MetricRow: a badge needs hints and hintKey, and the panel
        // also needs hintText.
        if (hints != null && hintKey != null) {
            HintBadge(open = hints.open == hintKey, onClick = { hints.onToggle(hintKey) })
        }
    }
    // The caption sits between the heading row and the hint panel, so an opening hint expands
    // below it.
    if (caption != null) {
        Text(
            text = caption,
            Modifier.padding(bottom = space.tight),
            color = colors.textSecondary, style = type.caption
        )
    }
    if (hints != null && hintKey != null && hintText != null) {
        HintText(visible = hints.open == hintKey, text = hintText)
    }
}

/**
 * A titled card for one vehicle system: icon and title header with an optional hint badge,
 * then the caller's [content].
 */
@Composable
fun SystemCard(
    title: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    color: Color = LocalCarColors.current.primaryBright,
    hints: Hints? = null,
    hintKey: String? = null,
    hintText: String? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val colors = LocalCarColors.current
    val accent = color
    BydCard(modifier = modifier) {
        // The start padding uses the wider gutter, and the other three sides use gap.
        Column(
            modifier = Modifier.padding(
                PaddingValues(
                    start = Space.gutter,
                    top = Space.gap,
                    end = Space.gap,
                    bottom = Space.gap
                )
            )
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = HINT_TOUCH),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icon on a tinted medallion, slightly stronger in dark mode
                Box(
                    modifier = Modifier
                        .size(VEHICLE_MEDALLION)
                        .background(
                            accent.copy(alpha = if (colors.dark) 0.14f else 0.1f),
                            CarShapes.chip
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(MEDALLION_GLYPH),
                        tint = accent
                    )
                }
                Spacer(Modifier.width(Space.snug))
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = LocalCarType.current.titleSmall
                )
                if (hints != null && hintKey != null) {
                    // remember keyed on hints and hintKey keeps one click lambda across
                    // recompositions while both stay equal, and builds a new one when either
                    // changes.
                    HintBadge(
                        hints.open == hintKey,
                        remember(hints, hintKey) { { hints.onToggle(hintKey) } }
                    )
                }
            }
            if (hints != null && hintKey != null && hintText != null) {
                HintText(hints.open == hintKey, hintText)
            }
            // The spacer separates the header, and any open hint, from the caller's content, which
            // runs in this Column's scope.
            Spacer(Modifier.height(Space.tight))
            content()
        }
    }
}

@Composable
fun TempBar(value: Double?, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    // value divided by TEMP_FULL_SCALE_C gives the fill fraction; for example, a full scale of 100
    // and a value of 45.0 give 0.45. A null value feeds 0 to the animation.
    val progress = animatedFraction(((value ?: 0.0) / VehicleCues.INSTANCE.getTEMP_FULL_SCALE_C()).toFloat())
    // The canvas sets only its height, so its width has to come from the caller's modifier.
    Canvas(modifier.height(14.dp)) {
        val mark = 8.dp.toPx()
        // The 8dp track is centred vertically in the 14dp canvas: y = (14 - 8) / 2 = 3dp.
        val y = (size.height - mark) / 2f
        val radius = CornerRadius(mark / 2f, mark / 2f)
        drawRoundRect(
            colors.chartGrid,
            Offset(0f, y),
            Size(size.width, mark), radius
        )
        val w = progress
        // The fill is drawn only for a non-null value with positive progress, so a null value
        // shows the bare grey track.
        if (value != null && w > 0f) {
            drawRoundRect(
                colors.textSecondary, Offset(0f, y),
                Size(size.width * w, mark), radius
            )
        }
    }
}

/** A row of equal-height tiles, dimmed while the vehicle data is stale. */
@Composable
fun TileRow(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    val space = Space
    val stale = LocalVehicleStale.current
    // IntrinsicSize.Max gives the row the height of its tallest child, so tiles that use
    // fillMaxHeight, like VehicleTile, all end up the same height. The alpha dims the whole row,
    // padding included.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .padding(bottom = space.snug)
            .alpha(if (stale) STALE_TILE_ALPHA else 1f),
        horizontalArrangement = Arrangement.spacedBy(space.snug),
        verticalAlignment = Alignment.Top, content = content
    )
}

@Composable
fun VehicleSkeleton(modifier: Modifier, shape: Shape = CarShapes.chip) {
    val colors = LocalCarColors.current
    // On dark palettes the modifier is passed as given; the clip-and-draw chain binds only to the
    // light branch. There it clips to the shape and draws a 7% wash of the primary text colour
    // over the skeleton's own content.
    Skeleton(
        if (colors.dark) modifier else modifier
            .clip(shape)
            .drawWithContent {
                drawContent()
                drawRect(colors.textPrimary.copy(alpha = 0.07f))
            },
        shape = shape
    )
}

/**
 * A hero vehicle metric tile: icon medallion and label on top, the value below.
 */
@Composable
fun RowScope.VehicleTile(
    icon: ImageVector, label: String, value: String?,
    known: Boolean = true
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Medallion glyph and its wash share one neutral accent.
    val accent = colors.textSecondary
    val space = Space
    // weight(1f) shares the row width equally among tiles, and fillMaxHeight stretches each card
    // to the height that TileRow takes from its tallest tile.
    BydCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
        Column(
            Modifier.padding(space.gutter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(VEHICLE_MEDALLION)
                        .background(
                            accent.copy(alpha = if (colors.dark) TINT_DARK else TINT_LIGHT),
                            CarShapes.chip
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        icon, contentDescription = null,
                        Modifier.size(MEDALLION_GLYPH),
                        tint = accent
                    )
                }
                Spacer(Modifier.width(space.snug))
                Text(
                    label, color = colors.textSecondary, style = type.label,
                    maxLines = 2, overflow = TextOverflow.Ellipsis
                )
            }
            Spacer(Modifier.height(space.gap))
            // A null or unknown value takes muted ink. Unknown also switches to the smaller title
            // style with two lines, so descriptive text can wrap, while a known value stays on one
            // headline line.
            Text(
                text = value ?: stringResource(R.string.s_dash),
                color = if (value == null || !known) colors.textMuted else colors.textPrimary,
                style = if (known) type.headline else type.title,
                maxLines = if (known) 1 else 2
            )
        }
    }
}

/**
 * Returns an animated fraction in 0..1 for the bars. The Animatable is remembered per call site
 * and starts at 0. progress.value is read during composition, so the caller recomposes on every
 * animation frame.
 */
@Composable
private fun animatedFraction(target: Float): Float {
    val motion = LocalCarMotion.current
    val progress = remember { Animatable(0f) }
    // A change of target or of motion.enabled restarts the effect and cancels any running
    // animation. With motion off the bar snaps to the target; otherwise it takes BAR_ENTRY_MS
    // while the value is still exactly 0 and 400ms after that. For example, a first target of 0.4
    // fills in 600ms, and a later target of 0.7 moves from 0.4 in 400ms.
    LaunchedEffect(target, motion.enabled) {
        val value = target.coerceIn(0f, 1f)
        if (!motion.enabled) progress.snapTo(value)
        else progress.animateTo(
            value, tween(
                if (progress.value == 0f) BAR_ENTRY_MS else 400,
                easing = FastOutSlowInEasing
            )
        )
    }
    return progress.value
}

/**
 * Text colour for a cue: [Cue.PLAIN] in the primary text colour, [Cue.WARNING] in the warning colour.
 */
@Composable
fun Cue.ink(): Color {
    val colors = LocalCarColors.current
    // The when covers the two cues shown with no else branch, so each cue maps directly to one
    // palette colour.
    return when (this) {
        Cue.PLAIN -> colors.textPrimary
        Cue.WARNING -> colors.warning
    }
}

/**
 * Ink for a value: muted when not [known], neutral while [LocalVehicleStale] is set,
 * and the success colour reads as plain text.
 */
@Composable
fun valueInk(color: Color, known: Boolean = true): Color {
    val colors = LocalCarColors.current
    // The checks run in order: unknown beats stale, and stale beats the caller's colour. For
    // example, an unknown value reads muted even while stale, and the success colour reads
    // secondary while stale.
    if (!known) return colors.textMuted
    if (LocalVehicleStale.current) return colors.textSecondary
    // The success colour is replaced by primary text; any other colour, such as the warning ink
    // from Cue.ink, passes through unchanged.
    return if (color == colors.success) colors.textPrimary else color
}
