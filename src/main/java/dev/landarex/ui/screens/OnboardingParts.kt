/*
 * Shared Compose building blocks for the onboarding wizard screens: step headers, a scrolling step
 * body, a glass card, selectable tiles and chips, summary rows and a text field. Colours, type,
 * dimensions and motion come from the Car theme composition locals, so every piece follows the
 * active dark or light palette. StepHeader and StepBody are meant to sit in the same Column: the
 * header disappears while the soft keyboard is up, and the body takes whatever height remains.
 * LanguageTile, ChoiceChip and ChoiceRow all get their animated fill, rim and text colour from
 * selectionStyle, which is why their selection changes fade together.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.landarex.ui.components.LabelBesideValue
import dev.landarex.ui.components.bottomFade
import dev.landarex.ui.components.pressScale
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

// ── Layout constants ─────────────────────────────────────────────────────────

/** Height of the bottom fade over the card-body scroll. */
private val FADE_HEIGHT = 36.dp

/** Off-screen room reserved for surface shadows so they never clip on scroll. */
private val SHADOW_BLEED = 16.dp

/**
 * Rim gradient alphas applied to onPrimary: the dark theme gets a faint top edge fading to nearly
 * nothing, and the light theme a strong top edge fading to about half.
 */
private const val RIM_TOP_DARK = 0.20f

private const val RIM_BOTTOM_DARK = 0.05f

/**
 * Light-theme rim alphas sit much higher because onPrimary has to stand out against a light
 * surface.
 */
private const val RIM_TOP_LIGHT = 0.95f

private const val RIM_BOTTOM_LIGHT = 0.45f

/**
 * Blur radius passed to the native shadow layer under GlassPane.
 */
private val GLASS_SHADOW_BLUR = 48.dp

/**
 * Downward offset of the glass shadow; the horizontal offset is zero, so the shadow spreads evenly
 * left and right.
 */
private val GLASS_SHADOW_DROP = 18.dp

/** Corner radius of the glass card's shadow. */
private val GLASS_CORNER = 28.dp

/**
 * Alpha of the surface colour used as the glass fill, so a little of the background shows through.
 */
private const val GLASS_FILL_DARK = 0.84f

private const val GLASS_FILL_LIGHT = 0.90f

/**
 * Shadow alpha: the dark theme tints scrim at 0.60 and the light theme tints textPrimary at 0.24.
 */
private const val SHADOW_DARK = 0.60f

private const val SHADOW_LIGHT = 0.24f

/**
 * Width of the solid accent bar on the leading edge of a Callout.
 */
private val CALLOUT_BAR = 4.dp

/**
 * Icon size in a Callout; ChoiceChip and SummaryRow glyphs reuse it.
 */
private val CALLOUT_GLYPH = 20.dp

private val CALLOUT_GAP = 10.dp

/**
 * Alpha of the Callout's background tint, taken from the caller's colour.
 */
private const val CALLOUT_TINT_DARK = 0.12f

private const val CALLOUT_TINT_LIGHT = 0.10f

/**
 * Diameter of the NumberedStep badge. It is also the step text's minimum height, so a one-line
 * step is as tall as its badge.
 */
private val NUMBER_BADGE = 32.dp

/** Drop the start-aligned text from the badge top to sit on the badge's visual axis. */
private val NUMBER_TEXT_DROP = 5.dp

/**
 * Rim width of a selected or focused surface; unselected rims are 1.dp. SUMMARY_STACK_GAP reuses
 * the value.
 */
private val SELECTED_RIM = 2.dp

/**
 * The check badge on language tiles matches the numbered badge size.
 */
private val TILE_BADGE = NUMBER_BADGE

private val CHIP_GLYPH = CALLOUT_GLYPH

/** Language tile heights. */
private val LANGUAGE_TILE_TALL = 248.dp

/**
 * Tile height when the caller passes tall = false.
 */
private val LANGUAGE_TILE_SHORT = 196.dp

/**
 * Font size and line height that override type.headline for the language name.
 */
private val LANGUAGE_NAME_SIZE = 34.sp

private val LANGUAGE_NAME_LINE = 40.sp

/**
 * Distance from the tile text's top to the name's first baseline, and from its last baseline to
 * the greeting, as paddingFromBaseline.
 */
private val NAME_BASELINE = 40.dp

private val NAME_BELOW = 12.dp

/**
 * Greeting baseline spacing. The 22.dp value is reused as SELECT_GLYPH, and the 6.dp value as
 * FIELD_ERROR_GAP.
 */
private val GREETING_BASELINE = 22.dp

private val GREETING_BELOW = 6.dp

/**
 * Minimum height of the WizardField decoration box; it can grow if the text style needs more.
 */
private val FIELD_HEIGHT = 60.dp

/** Gap between the field and its error text. */
private val FIELD_ERROR_GAP = GREETING_BELOW

/**
 * Size of the unfold glyph in SelectField and of the SummaryRow chevron.
 */
private val SELECT_GLYPH = GREETING_BASELINE

/**
 * Minimum height of a SummaryRow; long values wrapped to three lines can make it taller.
 */
private val SUMMARY_ROW = 64.dp

/**
 * Side of the SummaryRow icon medallion; it shares the 36.dp value with the fade height.
 */
private val SUMMARY_MEDALLION = FADE_HEIGHT

private val SUMMARY_GLYPH = CHIP_GLYPH

/**
 * Horizontal gap between the medallion and the label/value pair.
 */
private val SUMMARY_GAP = 14.dp

private val SUMMARY_CHEVRON = SELECT_GLYPH

private val SUMMARY_STACK_GAP = SELECTED_RIM

/**
 * Alpha of the tint fill behind a SummaryRow medallion icon.
 */
private const val MEDALLION_DARK = 0.14f

private const val MEDALLION_LIGHT = 0.10f

/** Check glyph size relative to the selection badge. */
private const val BADGE_GLYPH = 0.64f

/**
 * Fraction of the free vertical space placed above short step content. For example, 500px of room
 * with 300px of content leaves 200px free, so 80px goes above and 120px below, which sits the
 * content slightly above centre.
 */
private const val CENTRE_BIAS = 0.4f

/**
 * Maximum lines for both the label and the value in a SummaryRow.
 */
private const val SUMMARY_LINES = 3

/** Press scale on language tiles. */
private const val TILE_PRESS = 0.98f

/** Step title with an optional subtitle and trailing slot; hidden while the keyboard is open. */
@Composable
internal fun StepHeader(
    title: String,
    subtitle: String?,
    compact: Boolean,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Nothing is emitted while the IME inset is above zero, including the trailing spacer, so a
    // following StepBody gets that height back.
    if (WindowInsets.ime.getBottom(LocalDensity.current) > 0) return
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weighted title takes the width the trailing slot leaves, so a long title ellipsises
        // instead of pushing the slot out.
        Text(
            title,
            Modifier.weight(1f),
            color = colors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = type.headline,
        )
        if (trailing != null) {
            Spacer(Modifier.width(Space.gap))
            trailing()
        }
    }
    // In compact mode the subtitle is cut to two lines instead of three.
    if (subtitle != null) {
        Spacer(Modifier.height(Space.tight))
        Text(
            subtitle,
            Modifier.fillMaxWidth(),
            color = colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (compact) 2 else 3,
            style = type.body,
        )
    }
    // This spacer is always added after a shown header, with or without a subtitle.
    Spacer(Modifier.height(Space.snug))
}

/**
 * Scrolling step body filling the remaining height: short content sits centre-biased within
 * the viewport, longer content scrolls, and a bottom fade shows while more lies below.
 */
@Composable
internal fun ColumnScope.StepBody(
    state: ScrollState = rememberScrollState(),
    content: @Composable ColumnScope.() -> Unit,
) {
    // weight(1f) needs the ColumnScope receiver. It gives the body whatever height is left in the
    // parent column, and maxHeight reports that height as the viewport.
    BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
        val viewport = maxHeight
        // bleed comes before verticalScroll so the scroll container itself is wider than the
        // parent. bottomFade reads canScrollForward, so the fade is drawn only while more content
        // lies below.
        val scrolled = Modifier
            .fillMaxSize()
            .bleed(SHADOW_BLEED)
            .bottomFade(state.canScrollForward, FADE_HEIGHT)
            .verticalScroll(state)
        // The SHADOW_BLEED horizontal padding brings the content back to the parent's edges inside
        // the widened scroller. The minimum height subtracts the same vertical padding, so padding
        // plus content fills exactly the viewport before scrolling starts. For example, a 600dp
        // viewport with snug and section padding leaves a minimum of 600 minus both for
        // centerWithin.
        Column(
            scrolled
                .padding(SHADOW_BLEED, Space.snug, SHADOW_BLEED, Space.section)
                .centerWithin(viewport - Space.snug - Space.section, CENTRE_BIAS),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

/** Widens the measured width by [amount] on each side so content can draw past the parent's edges. */
private fun Modifier.bleed(amount: Dp): Modifier = layout { measurable, constraints ->
    val extra = amount.roundToPx() * 2
    // The child is measured wider by twice the bleed on each bound. An unbounded maximum width
    // stays unbounded, because adding to it would be meaningless.
    val placeable = measurable.measure(
        constraints.copy(
            minWidth = constraints.minWidth + extra,
            maxWidth = if (constraints.hasBoundedWidth) constraints.maxWidth + extra else constraints.maxWidth,
        ),
    )
    // The layout reports the width minus the extra, so the parent sees the original size. Placing
    // the child at minus half the extra lets it overhang by exactly amount on each side; for
    // example, 16.dp at density 2 gives 32px per side and 64px extra.
    layout(placeable.width - extra, placeable.height) {
        placeable.place(-extra / 2, 0)
    }
}

/** Takes at least [minHeight] and places shorter content at [bias] of the free space from the top. */
private fun Modifier.centerWithin(minHeight: Dp, bias: Float): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints.copy(minHeight = 0))
    // Inside verticalScroll the max height is infinite, so content is measured with no minimum and
    // then padded up to minHeight. Clamping at zero covers a viewport smaller than the padding
    // taken from it.
    val height = maxOf(placeable.height, minHeight.roundToPx().coerceAtLeast(0))
    // Free space is height minus content height; the top offset is that times bias, truncated.
    // Content taller than minHeight gets an offset of zero and simply scrolls.
    layout(placeable.width, height) {
        placeable.place(0, ((height - placeable.height) * bias).toInt())
    }
}

/** Translucent glass card with a gradient rim and a soft drop shadow. */
@Composable
internal fun GlassPane(modifier: Modifier, content: @Composable () -> Unit) {
    val colors = LocalCarColors.current
    // The fill alpha comes from the GLASS_FILL constants, and the rim is a top-to-bottom gradient
    // between the two RIM alphas for the current theme.
    val fill = colors.surface.copy(alpha = if (colors.dark) GLASS_FILL_DARK else GLASS_FILL_LIGHT)
    val rim = Brush.verticalGradient(
        listOf(
            colors.onPrimary.copy(alpha = if (colors.dark) RIM_TOP_DARK else RIM_TOP_LIGHT),
            colors.onPrimary.copy(alpha = if (colors.dark) RIM_BOTTOM_DARK else RIM_BOTTOM_LIGHT),
        ),
    )
    val shape = CarShapes.sheet
    // Drop shadow drawn behind the card through a shadow layer on the native canvas.
    val shadow = if (colors.dark) colors.scrim.copy(alpha = SHADOW_DARK) else colors.textPrimary.copy(alpha = SHADOW_LIGHT)
    // The draw lambda is remembered and keyed on the shadow colour, so it is rebuilt only when the
    // theme colour changes, not on every recomposition.
    val shadowDraw = remember<DrawScope.() -> Unit>(shadow) {
        {
            // The paint colour is 0, fully transparent, so the rectangle adds no fill of its own.
            // setShadowLayer adds a GLASS_SHADOW_BLUR blur, offset downward by GLASS_SHADOW_DROP,
            // in the shadow colour.
            val paint = Paint().asFrameworkPaint()
            paint.color = 0
            paint.setShadowLayer(GLASS_SHADOW_BLUR.toPx(), 0f, GLASS_SHADOW_DROP.toPx(), shadow.toArgb())
            val corner = GLASS_CORNER.toPx()
            // The rounded rectangle covers the card's own size with GLASS_CORNER radii, so the
            // blur spills past the card's bounds.
            drawContext.canvas.nativeCanvas.drawRoundRect(0f, 0f, size.width, size.height, corner, corner, paint)
        }
    }
    // drawBehind comes before clip, so the shadow drawn outside the shape is not clipped away;
    // fill and border are clipped to the sheet shape.
    Box(
        modifier.drawBehind(shadowDraw).clip(shape).background(fill, shape).border(1.dp, rim, shape),
    ) {
        content()
    }
}

// ── Form building blocks ─────────────────────────────────────────────────────

/** A selectable language tile showing the language name and a greeting sample; badge + rim carry selection. */
@Composable
internal fun LanguageTile(
    name: String,
    greeting: String,
    selected: Boolean,
    tall: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The fallback is the panel colour, so an unselected tile matches Panel fills rather than the
    // chip default.
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // One interaction source feeds both pressScale and selectable, so the press shrink follows the
    // same touches that trigger the ripple and selection.
    val source = remember { MutableInteractionSource() }
    val style = selectionStyle(selected, colors.panel)
    val shape = CarShapes.card
    // pressScale is applied before clip and background, so the whole tile, rim included, scales to
    // TILE_PRESS while pressed.
    Box(
        modifier
            .height(if (tall) LANGUAGE_TILE_TALL else LANGUAGE_TILE_SHORT)
            .pressScale(source, TILE_PRESS)
            .clip(shape)
            .background(style.fill, shape)
            .border(style.rimWidth, style.rim, shape)
            .selectable(selected, source, ripple(), role = Role.RadioButton, onClick = onClick)
            .padding(Space.gutter),
    ) {
        // The badge shares the padded Box with the centred text column and is aligned to the
        // top-end corner; it can overlap the text on a narrow tile.
        if (selected) SelectedBadge(TILE_BADGE, Modifier.align(Alignment.TopEnd))
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                name,
                Modifier.paddingFromBaseline(NAME_BASELINE, NAME_BELOW),
                color = colors.textPrimary,
                maxLines = 1,
                style = type.headline.copy(fontSize = LANGUAGE_NAME_SIZE, lineHeight = LANGUAGE_NAME_LINE, fontWeight = FontWeight.SemiBold),
            )
            // The greeting switches to primaryBright when selected, in step with the animated
            // selection rim.
            Text(
                greeting,
                Modifier.paddingFromBaseline(GREETING_BASELINE, GREETING_BELOW),
                color = if (selected) colors.primaryBright else colors.textSecondary,
                maxLines = 1,
                style = type.body,
            )
        }
    }
}

/** Panel fill: the elevated surface in dark theme, the plain surface in light. */
internal val CarColors.panel get() = if (dark) surfaceElevated else surface

/** Numbered step: a round number badge beside the step text, with an optional hint below. */
@Composable
internal fun NumberedStep(
    index: Int,
    text: String,
    last: Boolean = false,
    hint: (@Composable () -> Unit)? = null,
) {
    // Every step except the last gets Space.gap below it, so a list of steps ends flush with its
    // container.
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Row(
        Modifier.padding(bottom = if (last) 0.dp else Space.gap),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The number is centred in a fixed circle; a multi-digit index has to fit within
        // NUMBER_BADGE.
        Box(
            Modifier
                .size(NUMBER_BADGE)
                .background(colors.primaryContainer, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                index.toString(),
                color = colors.primaryBright,
                style = type.label.copy(fontWeight = FontWeight.Bold),
            )
        }
        Spacer(Modifier.width(Space.snug))
        // Top-anchored stack: multi-line copy grows down, the number stays on the first line.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // The top padding is inside heightIn, so the 5.dp drop counts toward the 32.dp
            // minimum; a one-line step stays the badge's height while its text sits lower, level
            // with the number.
            Text(
                text,
                Modifier.heightIn(min = NUMBER_BADGE).padding(top = NUMBER_TEXT_DROP),
                color = colors.textPrimary,
                style = type.bodyStrong,
            )
            // The hint goes under the step text in the same weighted column, so it lines up with
            // the text rather than the badge.
            if (hint != null) {
                Spacer(Modifier.height(Space.tight))
                hint()
            }
        }
    }
}

/** Bordered panel column grouping related controls. */
@Composable
internal fun Panel(
    modifier: Modifier = Modifier,
    padding: Dp = Space.gutter,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = LocalCarColors.current
    val shape = CarShapes.card
    // The order is clip, then background and border on the card shape, then inner padding, so
    // padding never pushes content over the border.
    Column(
        modifier
            .clip(shape)
            .background(colors.panel, shape)
            .border(1.dp, colors.border, shape)
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/** Small sectional header inside a [Panel]. */
@Composable
internal fun PanelTitle(text: String, modifier: Modifier = Modifier) {
    // Title colour and style are read straight from the theme locals; the caller passes only
    // layout modifiers.
    Text(
        text,
        modifier,
        color = LocalCarColors.current.textPrimary,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = LocalCarType.current.titleSmall,
    )
}

/** Call-out: an accent bar over a soft tint of [color], with a leading icon beside the content. */
@Composable
internal fun Callout(
    icon: ImageVector,
    color: Color,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The tint is the caller's colour at a low theme-dependent alpha, so one colour argument sets
    // both the bar and the background.
    val colors = LocalCarColors.current
    val shape = CarShapes.input
    // IntrinsicSize.Min stretches the accent bar to exactly the text height.
    Row(
        Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(shape)
            .background(color.copy(alpha = if (colors.dark) CALLOUT_TINT_DARK else CALLOUT_TINT_LIGHT), shape),
    ) {
        // fillMaxHeight works here only because the outer row has an intrinsic height; without it
        // the bar would have no height to fill.
        Box(Modifier.width(CALLOUT_BAR).fillMaxHeight().background(color, RectangleShape))
        Row(Modifier.padding(start = Space.snug, top = Space.snug, end = Space.gap, bottom = Space.snug)) {
            // The 1.dp top padding nudges the glyph down toward the first text line, since the row
            // aligns children to the top.
            Icon(icon, null, Modifier.padding(top = 1.dp).size(CALLOUT_GLYPH), tint = color)
            Spacer(Modifier.width(CALLOUT_GAP))
            // Content children are spaced 2.dp apart and take all width after the icon and gap.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start, content = content)
        }
    }
}

/** Single-select chip for short, scan-friendly answers. */
@Composable
internal fun ChoiceChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leading: ImageVector? = null,
) {
    // Without a fallback argument, selectionStyle uses surfaceHigh as the unselected fill.
    val source = remember { MutableInteractionSource() }
    val style = selectionStyle(selected)
    val shape = CarShapes.chip
    // The chip is at least the theme's touch target tall and shrinks to CHIP_PRESS while pressed,
    // from the same interaction source used by selectable.
    Row(
        modifier
            .heightIn(min = LocalCarDimens.current.touchTarget)
            .pressScale(source, CHIP_PRESS)
            .clip(shape)
            .background(style.fill, shape)
            .border(style.rimWidth, style.rim, shape)
            .selectable(selected, source, ripple(), role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = Space.snug),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The optional leading icon shares the animated content colour with the label, so both
        // fade together on selection.
        if (leading != null) {
            Icon(leading, null, Modifier.size(CHIP_GLYPH), tint = style.content)
            Spacer(Modifier.width(Space.tight))
        }
        // The label wraps to two lines before ellipsising; ChoiceRow's intrinsic height then
        // stretches the other chips to match.
        Text(
            text,
            color = style.content,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = LocalCarType.current.label.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

/** A row of equal-width choice chips; tapping the already selected one does nothing. */
@Composable
internal fun ChoiceRow(
    options: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // IntrinsicSize.Min sizes the row to its tallest chip; each chip stretches back to it.
    Row(modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(Space.snug), verticalAlignment = Alignment.Top) {
        // Each chip has weight 1, so widths are equal no matter how long the labels are. If
        // selected is outside the indices, for example -1, no chip shows as selected and every tap
        // reaches onSelect.
        options.forEachIndexed { index, label ->
            val isSelected = index == selected
            // The click guard compares against selected at composition time, so tapping the
            // current chip never calls onSelect.
            ChoiceChip(
                text = label,
                selected = isSelected,
                onClick = { if (index != selected) onSelect(index) },
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )
        }
    }
}

/** A labelled read-only field that opens a picker on click. */
@Composable
internal fun SelectField(
    label: String,
    value: String,
    detail: String?,
    isPlaceholder: Boolean,
    onClick: () -> Unit,
) {
    // The field behaves as a button and not a text input: the whole row is clickable and shows an
    // unfold glyph. The caller opens its picker from onClick.
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val shape = CarShapes.input
    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(label, color = colors.textSecondary, style = type.label)
        Spacer(Modifier.height(Space.tight))
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = LocalCarDimens.current.touchTarget)
                .clip(shape)
                .background(colors.surfaceHigh, shape)
                .border(1.dp, colors.border, shape)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(start = Space.gap, top = Space.tight, end = Space.snug, bottom = Space.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // When isPlaceholder is set, the value is drawn in the secondary colour so a
                // prompt reads differently from a real choice.
                Text(
                    value,
                    color = if (isPlaceholder) colors.textSecondary else colors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = type.titleSmall,
                )
                // The optional detail line sits under the value in caption style, up to two lines,
                // and makes the row taller than the touch target when present.
                if (detail != null) {
                    Text(
                        detail,
                        color = colors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = type.caption,
                    )
                }
            }
            Spacer(Modifier.width(Space.tight))
            Icon(CarIcons.unfoldMore, null, Modifier.size(SELECT_GLYPH), tint = colors.textSecondary)
        }
    }
}

/** Round check badge marking a selected item. */
@Composable
internal fun SelectedBadge(size: Dp, modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    Box(modifier.size(size).background(colors.primary, CircleShape), contentAlignment = Alignment.Center) {
        // The check glyph scales with the badge; a 32.dp badge gives a 20.48.dp check.
        Icon(CarIcons.check, null, Modifier.size(size * BADGE_GLYPH), tint = colors.onPrimary)
    }
}

/** Full-width summary row: tinted icon medallion, label beside value, and an action or chevron when clickable. */
@Composable
internal fun SummaryRow(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: Color = LocalCarColors.current.textPrimary,
    tint: Color = LocalCarColors.current.primaryBright,
    action: String? = null,
    onClick: (() -> Unit)? = null,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Clickable and Button semantics are added only when onClick is given, so a row without it is
    // purely informational.
    Row(
        modifier
            .fillMaxWidth()
            .heightIn(min = SUMMARY_ROW)
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
            .padding(start = Space.gutter, top = Space.tight, end = Space.gap, bottom = Space.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The medallion background is the tint at a low theme-dependent alpha, with the icon in
        // the full tint.
        Box(
            Modifier.size(SUMMARY_MEDALLION).background(tint.copy(alpha = if (colors.dark) MEDALLION_DARK else MEDALLION_LIGHT), CarShapes.chip),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(SUMMARY_GLYPH), tint = tint) }
        Spacer(Modifier.width(SUMMARY_GAP))
        // The label and value go through LabelBesideValue with Space.gap and SUMMARY_STACK_GAP
        // spacing; the value is end-aligned text.
        LabelBesideValue(Space.gap, SUMMARY_STACK_GAP, Modifier.weight(1f)) {
            Text(
                label,
                color = colors.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = SUMMARY_LINES,
                style = type.body,
            )
            Text(
                value,
                color = valueColor,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = SUMMARY_LINES,
                style = type.bodyStrong,
            )
        }
        // An action shows its label and a bright chevron whether or not onClick is set. With no
        // action, a muted chevron appears only on clickable rows.
        if (action != null) {
            Spacer(Modifier.width(Space.snug))
            Text(action, color = colors.primaryBright, maxLines = 1, style = type.label.copy(fontWeight = FontWeight.SemiBold))
            Icon(CarIcons.chevronRight, null, Modifier.size(SUMMARY_CHEVRON), tint = colors.primaryBright)
        } else if (onClick != null) {
            Spacer(Modifier.width(Space.tight))
            Icon(CarIcons.chevronRight, null, Modifier.size(SUMMARY_CHEVRON), tint = colors.textSecondary)
        }
    }
}

/** A labelled single-line input that turns error-red when invalid and not focused; Done clears focus. */
@Composable
internal fun WizardField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    suffix: String?,
    invalid: Boolean,
    invalidText: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    keyboardType: KeyboardType = KeyboardType.Decimal,
    imeAction: ImeAction = ImeAction.Next,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // The error shows only for a non-empty, unfocused, invalid value. An empty field never shows
    // it, and it stays hidden while the user is typing.
    val showError = invalid && !focused && value.isNotEmpty()
    // The rim colour animates by priority: danger first, then primary when focused, else the plain
    // border.
    val lineColor by animateColorAsState(
        when { showError -> colors.danger; focused -> colors.primary; else -> colors.border },
        label = "fieldRim",
    )
    val focusManager = LocalFocusManager.current

    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(label, color = colors.textSecondary, overflow = TextOverflow.Ellipsis, maxLines = 2, style = type.label)
        Spacer(Modifier.height(Space.tight))
        // Only onDone is overridden, to clear focus and so dismiss the error suppression. With the
        // default ImeAction.Next, that action runs the default handling.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = type.title.copy(color = colors.textPrimary),
            cursorBrush = SolidColor(colors.primary),
            singleLine = true,
            interactionSource = source,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            decorationBox = { field ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = FIELD_HEIGHT)
                        .clip(CarShapes.input)
                        .background(colors.surfaceHigh, CarShapes.input)
                        .border(if (focused || showError) SELECTED_RIM else 1.dp, lineColor, CarShapes.input)
                        .padding(horizontal = Space.gap),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.weight(1f)) {
                        // The placeholder sits behind the field in the same Box and shows only
                        // while the value is empty and a placeholder was passed.
                        if (value.isEmpty() && placeholder != null) Text(placeholder, color = colors.textMuted, maxLines = 1, style = type.title)
                        field()
                    }
                    // The suffix stays outside the weighted box, so long input scrolls within the
                    // field rather than pushing the suffix out.
                    if (suffix != null) {
                        Spacer(Modifier.width(Space.tight))
                        Text(suffix, color = colors.textSecondary, maxLines = 1, style = type.label)
                    }
                }
            },
        )
        // The error text appears below the field only while the rim is showing danger, so the two
        // always change together.
        if (showError) {
            Text(invalidText, Modifier.padding(top = FIELD_ERROR_GAP), color = colors.danger, style = type.caption)
        }
    }
}

/** Animated fill, rim, rim width and content colour of a selectable surface. */
@Composable
internal fun selectionStyle(selected: Boolean, fallback: Color = LocalCarColors.current.surfaceHigh): SelectionStyle {
    val colors = LocalCarColors.current
    val motion = LocalCarMotion.current
    // With motion disabled, the duration is 0, so the colours and rim width jump straight to their
    // targets.
    val motionSpec = tween<Color>(if (motion.enabled) 280 else 0)
    // Each property animates separately under its own label, and all four share the 280ms timing
    // so they finish together.
    val fill by animateColorAsState(if (selected) colors.primaryContainer else fallback, motionSpec, "selFill")
    val rim by animateColorAsState(if (selected) colors.primary else colors.border, motionSpec, "selRim")
    val content by animateColorAsState(if (selected) colors.primaryBright else colors.textPrimary, motionSpec, "selInk")
    // The rim width goes from 1.dp to SELECTED_RIM; it is animated as a Dp with its own tween
    // because the colour spec is typed for Color.
    val rimWidthTarget = if (selected) SELECTED_RIM else 1.dp
    val rimWidth by animateDpAsState(rimWidthTarget, tween(if (motion.enabled) 280 else 0), label = "selRimWidth")
    // The returned style holds the current frame's values, so callers recompose on every animation
    // frame while a change is running.
    return SelectionStyle(fill, rim, rimWidth, content)
}

/** Press scale on choice chips. */
private const val CHIP_PRESS = 0.97f
