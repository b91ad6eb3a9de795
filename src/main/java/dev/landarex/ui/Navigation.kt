package dev.landarex.ui

import androidx.annotation.StringRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.ui.components.BrandLettering
import dev.landarex.ui.components.BrandMark
import dev.landarex.ui.components.brandGap
import dev.landarex.ui.components.brandMarkWidth
import dev.landarex.ui.components.pressScale
import dev.landarex.ui.theme.BrandGradient
import dev.landarex.ui.theme.BrandSurface
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.Space
import kotlin.math.roundToInt

/**
 * Held with remember, so it lasts across recompositions but not across activity recreation.
 */
@Composable
fun rememberNavigator(): Navigator = remember { Navigator() }

// Label reveal timing: the label fades in after a short delay and fades out quickly on collapse.
private const val RAIL_LABEL_DELAY_MS = 80
private const val RAIL_LABEL_IN_MS = 200
private const val RAIL_LABEL_OUT_MS = 90

// Horizontal inset of the rail's content.
private val RAIL_INSET = Space.gap
// The vertical gap between the full-width rows.
private val RAIL_ROW_GAP = 6.dp
// Size of a row's icon.
private val RAIL_GLYPH = 24.dp
// Hairline vertical divider on the rail's inner edge.
private val RAIL_HAIRLINE = 1.dp
// Size of the brand mark and wordmark.
private val RAIL_BRAND_MARK = 28.dp
// Height of the brand block's tap target.
private val RAIL_BRAND_HEIGHT = 88.dp
// The toggle's muted affordance glyph.
private val RAIL_TOGGLE_GLYPH = 22.dp
// Trailing padding after the label so it is not flush with the row's edge.
private val RAIL_LABEL_END = RAIL_ROW_GAP

/**
 * The side rail. Collapsible: tapping the brand block flips between
 * iconographic and labeled. [pages] is the rail's content. [collapsed] is
 * hoisted controlled state; the rail only expands when it fits.
 */
@Composable
fun SideRail(
    pages: List<Destination.TopLevel>,
    navigator: Navigator,
    collapsed: Boolean,
    onCollapsedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = LocalCarDimens.current
    val motion = LocalCarMotion.current
    val colors = LocalCarColors.current

    // Collapsed is forced whenever the rail does not fit expanded, even if the caller passes
    // false, so the toggle then only flips the hoisted flag without widening the rail.
    val expanded = !collapsed && dimens.railFitsExpanded
    val width by animateDpAsState(
        targetValue = if (expanded) dimens.railExpanded else dimens.railCollapsed,
        // Instant width change under reduced motion.
        animationSpec = if (motion.enabled) motion.emphasised() else tween(0), label = "rail",
    )

    // Measured per-row tops (root coordinates) so the capsule slides to the spot, not an estimate.
    val rowY = remember { mutableStateMapOf<Destination.TopLevel, Float>() }
    // Top of the rail's padded content in root coordinates. Row tops minus this value give offsets
    // local to the Box, which is where ActivePill is laid out.
    var railY by remember { mutableFloatStateOf(0f) }

    Box(
        modifier = modifier.width(width).fillMaxHeight()
            .background(colors.surface)
            .drawBehind {
                // Centred half a hairline in from the edge so the whole stroke stays inside the
                // bounds. With a width of 80px and a 2px hairline, x is 79 and the stroke covers
                // 78 to 80.
                val x = size.width - RAIL_HAIRLINE.toPx() / 2
                drawLine(colors.border, Offset(x, 0f), Offset(x, size.height), strokeWidth = RAIL_HAIRLINE.toPx())
            }
            // System bars and display cutout, applied after the background and hairline so those
            // run the full height while the tappable content stays clear of them.
            .windowInsetsPadding(
                WindowInsets.systemBars.union(WindowInsets.displayCutout)
                    .only(WindowInsetsSides.Vertical + WindowInsetsSides.Start),
            )
            // The rail's own top, in the same root coordinate space as the row tops.
            .onGloballyPositioned { railY = it.localToRoot(Offset.Zero).y },
    ) {
        // Null until the selected row has reported a position, or if the current top level is not
        // among these pages; no capsule is drawn then.
        ActivePill(rowY[navigator.topLevel]?.let { it - railY })
        Column(
            Modifier.fillMaxSize().padding(horizontal = RAIL_INSET),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Keyed on collapsed so the lambda always requests the opposite of the current value
            // rather than a stale one.
            val onCollapsed = remember(onCollapsedChange, collapsed) { { onCollapsedChange(!collapsed) } }
            BrandBlock(expanded, onCollapsed)
            Spacer(Modifier.height(Space.tight))
            Column(verticalArrangement = Arrangement.spacedBy(RAIL_ROW_GAP), horizontalAlignment = Alignment.Start) {
                pages.filter { !it.rail.pinnedToBottom }.forEach { page ->
                    val onClick = remember(navigator, page) { { navigator.select(page) } }
                    // Each row records its root top on every placement, so the capsule follows
                    // rows when the layout shifts.
                    val onPos = remember(rowY, page) { { coords: LayoutCoordinates -> rowY[page] = coords.localToRoot(Offset.Zero).y } }
                    RailItem(page.label, page.icon, page == navigator.topLevel, expanded, onClick, Modifier.onGloballyPositioned(onPos))
                }
            }
            // Takes all spare height, pushing the pinned pages to the bottom of the rail.
            Spacer(Modifier.weight(1f))
            // Pages pinned to the bottom sit below the weighted spacer.
            pages.filter { it.rail.pinnedToBottom }.forEach { page ->
                val onClick = remember(navigator, page) { { navigator.select(page) } }
                val onPos = remember(rowY, page) { { coords: LayoutCoordinates -> rowY[page] = coords.localToRoot(Offset.Zero).y } }
                RailItem(page.label, page.icon, page == navigator.topLevel, expanded, onClick, Modifier.onGloballyPositioned(onPos))
            }
            // Leaves a bottom gap equal to the horizontal inset.
            Spacer(Modifier.height(RAIL_INSET))
        }
    }
}

// The brand block: the mark stands where a row's icon would in the collapsed rail; the expanded
// wordmark follows it at the brand gap, with the collapse glyph at the end when the rail can expand.
@Composable
private fun BrandBlock(expanded: Boolean, onToggle: () -> Unit) {
    val dimens = LocalCarDimens.current
    val colors = LocalCarColors.current
    // Announces the action a tap will perform, not the current state.
    val toggleLabel = stringResource(if (expanded) R.string.s_rail_collapse else R.string.s_rail_expand)
    Row(
        Modifier.height(RAIL_BRAND_HEIGHT).fillMaxWidth().clip(CarShapes.button)
            .clickable(onClickLabel = toggleLabel, onClick = onToggle)
            .padding(start = (dimens.railCollapsed - RAIL_INSET * 2 - dimens.railMark) / 2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(dimens.railMark), contentAlignment = Alignment.Center) { BrandMark(RAIL_BRAND_MARK) }
        // Qualified so the scope-free overload is used rather than RowScope's.
        androidx.compose.animation.AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(tween(RAIL_LABEL_IN_MS, RAIL_LABEL_DELAY_MS)) + expandHorizontally(),
            exit = fadeOut(tween(RAIL_LABEL_OUT_MS)) + shrinkHorizontally(),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The mark is centred in a railMark-wide box, so its drawn edge sits markInset
                // inside that box. Subtracting it keeps the brand gap measured from the mark
                // itself. With a 40dp slot and a 28dp-wide mark, the inset is 6dp; a 10dp gap then
                // pads by 4dp.
                val markInset = (dimens.railMark - brandMarkWidth(RAIL_BRAND_MARK)) / 2
                BrandLettering(RAIL_BRAND_MARK, Modifier.padding(start = brandGap(RAIL_BRAND_MARK) - markInset))
                Spacer(Modifier.weight(1f))
                if (dimens.railFitsExpanded) Icon(
                    CarIcons.collapseRail, null,
                    tint = colors.textMuted,
                    modifier = Modifier.padding(end = Space.snug).size(RAIL_TOGGLE_GLYPH),
                )
            }
        }
    }
}

// One rail destination. The icon stands at the same x in both states, lined up with the brand
// mark; only the label reveals when expanded. Selection is carried by the icon tint and the
// sliding capsule ([ActivePill]). Labeled for screen readers while collapsed.
@Composable
private fun RailItem(
    @StringRes labelRes: Int,
    icon: ImageVector,
    selected: Boolean,
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = LocalCarDimens.current
    val colors = LocalCarColors.current
    val motion = LocalCarMotion.current
    val label = stringResource(labelRes)
    // Shared by pressScale and clickable so the scale and the ripple react to the same presses.
    val interaction = remember { MutableInteractionSource() }
    // Collapses to an instant swap under reduced motion.
    val iconTint by animateColorAsState(
        if (selected) colors.primaryBright else colors.textSecondary,
        tween(if (motion.enabled) 280 else 0), label = "railTint",
    )

    // The start padding centres the glyph within the collapsed rail's content width and is the
    // same in both states, so the icon never moves. With an 80dp collapsed rail, a 12dp inset and
    // a 24dp glyph, that is (80 - 24 - 24) / 2 = 16dp.
    Row(
        modifier
            .fillMaxWidth()
            .height(dimens.railRow)
            .pressScale(interaction)
            .clip(CarShapes.button)
            .clickable(interactionSource = interaction, indication = ripple(), role = Role.Tab, onClick = onClick)
            .semantics(mergeDescendants = false) {
                this.selected = selected
                // When expanded, the visible Text supplies the label, so it is set here only while
                // collapsed.
                if (!expanded) contentDescription = label
            }
            .padding(start = (dimens.railCollapsed - RAIL_INSET * 2 - RAIL_GLYPH) / 2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No description of its own; the row's semantics carry the label.
        Icon(icon, null, tint = iconTint, modifier = Modifier.size(RAIL_GLYPH))
        // The label takes its width only when expanded.
        androidx.compose.animation.AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(tween(RAIL_LABEL_IN_MS, RAIL_LABEL_DELAY_MS)) + expandHorizontally(),
            exit = fadeOut(tween(RAIL_LABEL_OUT_MS)) + shrinkHorizontally(),
        ) {
            val itemLabel = MaterialTheme.typography.bodyLarge.copy(
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            )
            Text(
                label,
                Modifier.padding(start = Space.gap, end = RAIL_LABEL_END),
                color = if (selected) colors.primaryBright else colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = itemLabel,
            )
        }
    }
}

// The active-page capsule: a `primaryContainer` blob drawn once behind the selected row and slid
// to that row's measured top, with a brand-gradient accent bar on its leading edge.
@Composable
private fun ActivePill(topPx: Float?) {
    // The early return happens before the animation is remembered. When a position first arrives,
    // the capsule therefore appears at that row instead of sliding in from zero.
    if (topPx == null) return
    val motion = LocalCarMotion.current
    val dimens = LocalCarDimens.current
    val colors = LocalCarColors.current
    // Slides between rows; jumps straight there under reduced motion.
    val top = animateFloatAsState(
        targetValue = topPx,
        animationSpec = if (motion.enabled) motion.emphasised() else tween(0),
        label = "pill",
    )
    // The accent bar's nudge off the row's top and bottom edges.
    val nudge = Space.snug
    // The offset lambda reads the animated value during placement, so each frame only re-places.
    // The capsule and the bar share this modifier and move together. The bar takes no horizontal
    // inset, so it sits at the content's start edge. Its height is railRow minus two nudges,
    // centred by the top padding: a 56dp row with an 8dp nudge gives a 40dp bar.
    val pill = Modifier.offset { IntOffset(0, top.value.roundToInt()) }
    // The horizontal inset matches the Column's padding, so the capsule spans exactly a row's
    // width.
    Box(
        pill.padding(horizontal = RAIL_INSET)
            .fillMaxWidth().height(dimens.railRow)
            .background(colors.primaryContainer, CarShapes.button),
    )
    // The brand-gradient accent bar on the pill's leading edge, rounded on its trailing side.
    Box(
        pill.padding(top = nudge)
            .width(dimens.railIndicatorBar).height(dimens.railRow - nudge * 2)
            .background(
                BrandGradient.on(BrandSurface.RAIL_INDICATOR),
                RoundedCornerShape(topEnd = dimens.railIndicatorBar, bottomEnd = dimens.railIndicatorBar),
            ),
    )
}
