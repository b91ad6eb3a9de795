/*
 * Supplies the app's shared Compose controls: buttons, settings rows, a segmented selector, a
 * slider and text fields. Every button variant delegates to ButtonBody and differs only in the
 * fill, ink, border and default size it passes. The settings rows build on SettingRow, whose
 * trailing slot SettingValue fills with a value and chevron and SettingSwitch fills with a
 * display-only switch. SegmentedControl lays its segments out through a custom Layout whose first
 * child is the sliding indicator, driven by an animated index. All colours, type, dimensions and
 * motion come from the theme's composition locals, so these composables must run under the theme's
 * providers.
 */
package dev.landarex.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import dev.landarex.R
import dev.landarex.core.present.Period
import dev.landarex.ui.theme.BrandGradient
import dev.landarex.ui.theme.BrandSurface
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/** Gap between a row's title and its description. */
internal val SETTING_TITLE_GAP = 2.dp

/** Edge of the leading icon column of a settings row; [RowTextInset] lines text up behind it. */
private val ROW_ICON_BOX = 40.dp

/** Leading glyph of a settings row. */
private val ROW_GLYPH = 24.dp

/** Glyph inside a button, before its text. */
private val BUTTON_GLYPH = 20.dp

/** Glyph of an [IconAction]. */
private val ACTION_GLYPH = 24.dp

/** Height of a [SegmentedControl] track. */
private val SEGMENT_HEIGHT = 48.dp

/** Narrowest segment of a [SegmentedControl]. */
private val SEGMENT_MIN = 64.dp

/** Track thickness of a [SliderLook.SETTINGS] slider. */
private val SETTINGS_TRACK = 4.dp

/** Alpha of a disabled button. */
private const val DISABLED_BUTTON = 0.45f

// ── Buttons ────────────────────────────────────────────────────────────────────────────────────

/**
 * The shared body of every button: a pill of [size]'s height filled with [fill], an optional
 * glyph and one line of text in [ink]. A press shrinks it a little; a disabled button is faded
 * and takes no clicks.
 */
@Composable
private fun ButtonBody(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    icon: ImageVector?,
    enabled: Boolean,
    size: ButtonSize,
    fill: Brush?,
    ink: Color,
    border: Color?,
) {
    // Remembered so it survives recomposition, and passed to both the Surface and pressScale, so
    // the press the Surface registers is the same one that drives the shrink.
    val interaction = remember { MutableInteractionSource() }
    // The Surface stays transparent because its colour parameter takes only a Color, while fill
    // may be a Brush (the hero gradient). The inner Row paints the fill instead. The alpha sits on
    // the outer modifier, so it fades the border and content as well, and enabled = false on the
    // Surface is what actually blocks clicks.
    Surface(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = size.height)
            .pressScale(interaction)
            .alpha(if (enabled) 1f else DISABLED_BUTTON),
        enabled = enabled,
        shape = CarShapes.button,
        color = Color.Transparent,
        contentColor = ink,
        border = border?.let { BorderStroke(1.dp, it) },
        interactionSource = interaction,
    ) {
        // The Row repeats the minimum height so the painted fill covers the full pill. Because the
        // background comes before the padding, the fill also spans the horizontal padding. The
        // centred spacing keeps glyph and text together in the middle when a caller stretches the
        // button wider than its content.
        Row(
            modifier = Modifier
                .then(if (fill != null) Modifier.background(fill, CarShapes.button) else Modifier)
                .heightIn(min = size.height)
                .padding(horizontal = Space.section),
            horizontalArrangement = Arrangement.spacedBy(Space.tight, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                // No description: the text beside it already names the action for accessibility.
                Icon(icon, contentDescription = null, tint = ink, modifier = Modifier.size(BUTTON_GLYPH))
            }
            // One line with an ellipsis, so a long label is cut off rather than growing the button
            // past its height.
            Text(
                text = text,
                color = ink,
                style = LocalCarType.current.bodyStrong.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The most prominent action, in the accent colour. A [hero] button takes the brand gradient
 * instead, for the one call to action of a screen.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    size: ButtonSize = ButtonSize.Large,
    hero: Boolean = false,
) {
    val colors = LocalCarColors.current
    // PrimaryButton is the only variant that defaults to ButtonSize.Large (64 dp against 56 dp). A
    // hero button swaps the solid accent fill for the brand gradient, while the ink stays
    // onPrimary in both cases.
    ButtonBody(
        text = text,
        onClick = onClick,
        modifier = modifier,
        icon = icon,
        enabled = enabled,
        size = size,
        fill = if (hero) BrandGradient.on(BrandSurface.ACTIVATION_ACTION) else SolidColor(colors.primary),
        ink = colors.onPrimary,
        border = null,
    )
}

/** A neutral filled action, quieter than [PrimaryButton]. */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    size: ButtonSize = ButtonSize.Regular,
) {
    val colors = LocalCarColors.current
    // Filled with surfaceHigh and outlined with the theme border, so it reads as a neutral raised
    // pill.
    ButtonBody(
        text = text,
        onClick = onClick,
        modifier = modifier,
        icon = icon,
        enabled = enabled,
        size = size,
        fill = SolidColor(colors.surfaceHigh),
        ink = colors.textPrimary,
        border = colors.border,
    )
}

/** A bare outlined action, quieter than [SecondaryButton]; [tone] colours its ink. */
@Composable
fun GhostButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    size: ButtonSize = ButtonSize.Regular,
    tone: Color? = null,
) {
    val colors = LocalCarColors.current
    // A null fill means nothing is painted inside, so the background behind shows through the
    // border. With no tone, the text takes primaryBright.
    ButtonBody(
        text = text,
        onClick = onClick,
        modifier = modifier,
        icon = icon,
        enabled = enabled,
        size = size,
        fill = null,
        ink = tone ?: colors.primaryBright,
        border = colors.border,
    )
}

/** The red action, for a destructive step. */
@Composable
fun DangerButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    size: ButtonSize = ButtonSize.Regular,
) {
    val colors = LocalCarColors.current
    // Shares onPrimary ink with the primary variant, so only the red fill tells it apart.
    ButtonBody(
        text = text,
        onClick = onClick,
        modifier = modifier,
        icon = icon,
        enabled = enabled,
        size = size,
        fill = SolidColor(colors.danger),
        ink = colors.onPrimary,
        border = null,
    )
}

/** A filled action in [tone] (the accent colour when null), for a dialog's confirm step. */
@Composable
fun AccentButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tone: Color? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    size: ButtonSize = ButtonSize.Regular,
) {
    val colors = LocalCarColors.current
    // With tone null this paints the same fill as a non-hero PrimaryButton, but at Regular height
    // by default.
    ButtonBody(
        text = text,
        onClick = onClick,
        modifier = modifier,
        icon = icon,
        enabled = enabled,
        size = size,
        fill = SolidColor(tone ?: colors.primary),
        ink = colors.onPrimary,
        border = null,
    )
}

/** A button drawn in the variant given by [style]. */
@Composable
fun ActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ActionStyle = ActionStyle.SECONDARY,
    enabled: Boolean = true,
) {
    // ActionButton exposes no icon or hero option. PRIMARY is forced to Regular size so that all
    // four styles come out at the same 56 dp height, since the other three already default to
    // Regular.
    when (style) {
        ActionStyle.PRIMARY -> PrimaryButton(text, onClick, modifier, enabled = enabled, size = ButtonSize.Regular)
        ActionStyle.SECONDARY -> SecondaryButton(text, onClick, modifier, enabled = enabled)
        ActionStyle.GHOST -> GhostButton(text, onClick, modifier, enabled = enabled)
        ActionStyle.DANGER -> DangerButton(text, onClick, modifier, enabled = enabled)
    }
}

/**
 * A round glyph button of touch-target size. [active] marks it on (a filter in force, a mode
 * selected) with the accent wash.
 */
@Composable
fun IconAction(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    active: Boolean = false,
) {
    val colors = LocalCarColors.current
    // A single remembered source feeds both pressScale and clickable, so the shrink follows the
    // same press that shows the ripple.
    val interaction = remember { MutableInteractionSource() }
    // The caller's modifier comes first, so any outer padding lies outside the touch target.
    // Clipping to a circle before background and clickable keeps both the active wash and the
    // ripple round. The Box carries the spoken description because the Icon inside has none.
    Box(
        modifier = modifier
            .size(LocalCarDimens.current.touchTarget)
            .pressScale(interaction)
            .clip(CircleShape)
            .background(if (active) colors.primaryContainer else Color.Transparent, CircleShape)
            .clickable(
                interactionSource = interaction,
                indication = ripple(),
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = when {
                // Disabled is checked first, so a disabled button shows muted ink even while
                // active.
                !enabled -> colors.textMuted
                active -> colors.primaryBright
                else -> colors.textSecondary
            },
            modifier = Modifier.size(ACTION_GLYPH),
        )
    }
}

// ── Rows ───────────────────────────────────────────────────────────────────────────────────────

/**
 * Gives the element at least a touch target's height, the tap margin overhanging evenly above
 * and below its content, so a short row or control still takes a full-size tap.
 */
fun Modifier.overhangTapMargins(): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints.copy(minHeight = 0))
    // The child is measured with its minimum height dropped, so it keeps its natural height. The
    // box then takes whichever is taller, the child or TAP_TARGET, clamped into the incoming
    // constraints so a tighter parent still wins. Example: a 32 dp child becomes a 56 dp box, and
    // the child is placed (56 − 32) / 2 = 12 dp down.
    val height = maxOf(placeable.height, TAP_TARGET.roundToPx()).coerceIn(constraints.minHeight, constraints.maxHeight)
    // Only the height changes; the width is the child's own.
    layout(placeable.width, height) {
        // The offset uses integer division, so when the spare height is odd the extra pixel falls
        // below the child.
        placeable.place(0, (height - placeable.height) / 2)
    }
}

/** The smallest height [overhangTapMargins] gives an element. */
private val TAP_TARGET = 56.dp

/**
 * The settings row: an optional icon column, the title with an optional description under it,
 * and an optional [trailing] slot at the end. With [onClick] the whole row is the touch target.
 */
@Composable
fun SettingRow(
    title: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    iconTint: Color = Color.Unspecified,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    role: Role? = null,
    contentPadding: PaddingValues = CardRowPadding,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Clickable is applied before padding, so the whole padded row answers taps and shows the
    // ripple. Without onClick no click semantics are added, and enabled then only changes the
    // colours.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = LocalCarDimens.current.touchTarget)
            .then(
                if (onClick != null) {
                    // Role.Button is the default when the caller passes no role; SettingSwitch
                    // overrides it with Role.Switch.
                    Modifier.clickable(enabled = enabled, role = role ?: Role.Button, onClick = onClick)
                } else {
                    Modifier
                },
            )
            .padding(contentPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Box(Modifier.size(ROW_ICON_BOX), contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = when {
                        // Tint order: disabled always shows muted, then an explicit iconTint, then
                        // primaryBright. Color.Unspecified, the default, counts as no tint.
                        !enabled -> colors.textMuted
                        iconTint.isSpecified -> iconTint
                        else -> colors.primaryBright
                    },
                    modifier = Modifier.size(ROW_GLYPH),
                )
            }
            // The gap is added only with an icon, so without one the title starts right at the
            // padding edge.
            Spacer(Modifier.width(Space.gap))
        }
        // The weight gives the text all the width the trailing slot leaves, so a long title or
        // description wraps instead of pushing the trailing content off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(SETTING_TITLE_GAP),
        ) {
            Text(
                text = title,
                color = if (enabled) colors.textPrimary else colors.textMuted,
                style = type.bodyStrong,
            )
            if (description != null) {
                // Uses the label style at normal weight, so the description sits lighter than the
                // bold title above it.
                Text(
                    text = description,
                    color = if (enabled) colors.textSecondary else colors.textMuted,
                    style = type.label.copy(fontWeight = FontWeight.Normal),
                )
            }
        }
        if (trailing != null) {
            // The gap exists only when there is trailing content, so a bare row ends at its
            // padding.
            Spacer(Modifier.width(Space.gap))
            // Runs in the Row's scope, so trailing content can use weight or align.
            trailing()
        }
    }
}

/** A settings row with its value at the end, tinted [valueColor]; a chevron when it opens something. */
@Composable
fun SettingValue(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = CardRowPadding,
    valueColor: Color? = null,
) {
    val colors = LocalCarColors.current
    // No role is passed, so a clickable value row is announced with SettingRow's default Button
    // role.
    SettingRow(
        title,
        modifier,
        description,
        icon,
        enabled = enabled,
        onClick = onClick,
        contentPadding = contentPadding,
    ) {
        // This parses as `valueColor ?: textSecondary` inside the else branch. Disabled always
        // wins, then the caller's colour, then the secondary text colour.
        Text(
            text = value,
            color = if (!enabled) colors.textMuted else valueColor ?: colors.textSecondary,
            style = LocalCarType.current.bodyStrong,
            maxLines = 1,
        )
        // The chevron appears only when the row has an onClick.
        if (onClick != null) {
            Icon(
                imageVector = CarIcons.chevronRight,
                contentDescription = null,
                tint = colors.textSecondary,
                modifier = Modifier.size(ROW_GLYPH),
            )
        }
    }
}

/** The switch colours of the app: the accent track when on, a neutral track when off. */
@Composable
fun carSwitchColours(): SwitchColors {
    val colors = LocalCarColors.current
    // Only the enabled states are set here; the disabled switch colours stay at SwitchDefaults'
    // own.
    return SwitchDefaults.colors(
        checkedThumbColor = colors.onPrimary,
        checkedTrackColor = colors.primary,
        checkedBorderColor = colors.primary,
        uncheckedThumbColor = colors.textSecondary,
        uncheckedTrackColor = colors.surfaceHigh,
        uncheckedBorderColor = colors.border,
    )
}

/** A settings row ending in a switch; the whole row toggles it. */
@Composable
fun SettingSwitch(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    description: String? = null,
    icon: ImageVector? = null,
    contentPadding: PaddingValues = CardRowPadding,
) {
    // The new value is computed from the checked flag passed in, so the caller must feed the
    // changed state back. Until it does, repeated taps keep requesting the same value.
    SettingRow(
        label,
        modifier,
        description,
        icon,
        enabled = enabled,
        onClick = { onCheckedChange(!checked) },
        role = Role.Switch,
        contentPadding = contentPadding,
    ) {
        // The row takes the tap, so the Switch itself only shows the state.
        Switch(
            checked = checked,
            onCheckedChange = null,
            enabled = enabled,
            colors = carSwitchColours(),
        )
    }
}

/** A labelled pick among a few [options], as a segmented selector under the label. */
@Composable
fun <T> SettingPickRow(
    label: String,
    options: List<T>,
    selected: T,
    optionLabel: @Composable (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Space.tight),
    ) {
        Text(
            text = label,
            color = LocalCarColors.current.textSecondary,
            style = LocalCarType.current.label,
        )
        // The label text lies outside the segmented track, and the track stretches to the full row
        // width.
        SegmentedControl(options, selected, optionLabel, onSelect, Modifier.fillMaxWidth())
    }
}

/**
 * One row of a single-choice list: an optional leading [icon], the [title] and an optional
 * [trailing] slot. The selected row takes the accent wash.
 */
@Composable
fun SelectableRow(
    title: String,
    icon: ImageVector?,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
) {
    val colors = LocalCarColors.current
    // Clip comes before background and selectable, so the wash and the ripple share the chip
    // shape. Padding comes last, so both also cover the padded area. Tapping a row that is already
    // selected still calls onClick.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = LocalCarDimens.current.touchTarget)
            .clip(CarShapes.chip)
            .background(if (selected) colors.primaryContainer else Color.Transparent, CarShapes.chip)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = Space.gap, vertical = Space.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = if (selected) colors.primaryBright else colors.textSecondary,
                modifier = Modifier.size(ROW_GLYPH),
            )
            // The spacer exists only when there is an icon, so titles without one start at the
            // padding edge.
            Spacer(Modifier.width(Space.snug))
        }
        // Weight pushes the trailing slot to the far end. The selected row switches to the
        // stronger body style as well as showing the wash.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            style = if (selected) LocalCarType.current.bodyStrong else LocalCarType.current.body,
        )
        if (trailing != null) {
            // Placed only when there is trailing content, so nothing dangles at the end of a row
            // without it.
            Spacer(Modifier.width(Space.snug))
            trailing()
        }
    }
}

// ── Selectors ──────────────────────────────────────────────────────────────────────────────────

/**
 * Equal segments, one per option, on a neutral track; the selection indicator slides to the
 * selected one. [label] names each option, [icon] optionally draws a glyph before it, and
 * [trailing] sits after the track.
 */
@Composable
fun <T> SegmentedControl(
    options: List<T>,
    selected: T,
    label: @Composable (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    icon: (@Composable (T) -> ImageVector)? = null,
) {
    // The theme locals are read once here, and density is needed below to turn dimensions into
    // pixels for the measure policy.
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val motion = LocalCarMotion.current
    val density = LocalDensity.current
    // indexOf returns −1 when selected is not among the options. The coercion then parks the
    // indicator on the first segment. For example, a selection missing from three options leaves
    // the indicator at index 0, while no segment is marked as on.
    val index = options.indexOf(selected).coerceAtLeast(0)
    // The indicator slides between segments; with motion off it jumps.
    val position = animateFloatAsState(
        targetValue = index.toFloat(),
        animationSpec = if (motion.enabled) motion.emphasised() else snap(),
        label = "segment",
    )
    // The key is the State object, not its value. That object stays the same across
    // recompositions, so the policy is rebuilt only when density changes, not on every animation
    // frame.
    val policy = remember(density, position) {
        with(density) {
            // The gap and the minimum segment width are converted to whole pixels here, while the
            // height is passed on in dp.
            SegmentedMeasurePolicy(SEGMENT_HEIGHT, Space.hair.roundToPx(), SEGMENT_MIN.roundToPx(), position)
        }
    }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Space.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Children reach the policy in declaration order: the indicator first, then one segment
        // per option. So option n is child n + 1, and adding a child ahead of the options would
        // shift every segment.
        Layout(
            content = {
                // The selection indicator is the first child; the policy slides it.
                Box(Modifier.background(colors.primary, CarShapes.chip))
                options.forEach { option ->
                    val on = option == selected
                    // Ink flips to onPrimary on the selected segment so the label stays legible
                    // over the accent indicator.
                    val ink = if (on) colors.onPrimary else colors.textSecondary
                    // Each segment is selectable with the Tab role. Tapping the one already
                    // selected still calls onSelect with that option.
                    Row(
                        modifier = Modifier
                            .clip(CarShapes.chip)
                            .selectable(selected = on, role = Role.Tab, onClick = { onSelect(option) })
                            .padding(horizontal = Space.snug),
                        horizontalArrangement = Arrangement.spacedBy(Space.hair, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (icon != null) {
                            Icon(icon(option), contentDescription = null, tint = ink, modifier = Modifier.size(BUTTON_GLYPH))
                        }
                        Text(
                            text = label(option),
                            color = ink,
                            style = type.label,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            },
            modifier = Modifier
                .weight(1f, fill = false)
                .background(colors.surfaceHigh, CarShapes.chip)
                .padding(Space.hair),
            measurePolicy = policy,
        )
        // The trailing content sits beside the track in the outer Row. Because the track's weight
        // has fill = false, the track can come out narrower than the leftover width.
        trailing?.invoke(this)
    }
}

/** The history period picker: one segment per [Period], worded as [words] says. */
@Composable
fun PeriodFilter(
    period: Period,
    onPeriodChange: (Period) -> Unit,
    modifier: Modifier = Modifier,
    words: PeriodWords = PeriodWords.RANGE,
) {
    // Segments follow the declaration order of Period.entries, and each label is resolved through
    // stringResource during composition.
    SegmentedControl(
        options = Period.entries,
        selected = period,
        label = { stringResource(periodLabel(it, words)) },
        onSelect = onPeriodChange,
        modifier = modifier,
    )
}

/** The label of [period]: a span of days under [PeriodWords.RANGE], a calendar unit otherwise. */
private fun periodLabel(period: Period, words: PeriodWords): Int = when (period) {
    // Only TODAY and SEVEN_DAYS change wording. For example, SEVEN_DAYS gives s_period_7_days
    // under RANGE and s_period_week otherwise.
    Period.TODAY -> if (words == PeriodWords.RANGE) R.string.s_period_today else R.string.s_period_day
    Period.SEVEN_DAYS -> if (words == PeriodWords.RANGE) R.string.s_period_7_days else R.string.s_period_week
    // MONTH, YEAR and ALL read the same under either wording.
    Period.MONTH -> R.string.s_period_month
    Period.YEAR -> R.string.s_period_year
    Period.ALL -> R.string.s_period_all
}

/**
 * The app's slider. [SliderLook.MATERIAL] keeps the filled M3 track; [SliderLook.SETTINGS] draws
 * the thin settings track. The thumb sits centred in a touch-target-high box.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onValueChangeFinished: (() -> Unit)? = null,
    look: SliderLook = SliderLook.MATERIAL,
) {
    val colors = LocalCarColors.current
    val dimens = LocalCarDimens.current
    // Shared by the Slider and its custom thumb, so the thumb sees the same presses and drags as
    // the slider.
    val interactions = remember { MutableInteractionSource() }
    // Built once per composition and passed to both the thumb and the track, so the two parts
    // always agree on colour.
    val sliderColors = SliderDefaults.colors(
        thumbColor = colors.primaryBright,
        activeTrackColor = colors.primary,
        inactiveTrackColor = colors.surfaceHigh,
        disabledThumbColor = colors.textMuted,
        disabledActiveTrackColor = colors.textMuted,
        disabledInactiveTrackColor = colors.surfaceHigh,
    )
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        onValueChangeFinished = onValueChangeFinished,
        colors = sliderColors,
        interactionSource = interactions,
        thumb = {
            Box(
                modifier = Modifier.requiredHeight(dimens.touchTarget),
                contentAlignment = Alignment.Center,
            ) {
                // The thumb is centred inside a box required to be the touch-target height, giving
                // a full-size grab area without changing the thumb's drawn size.
                SliderDefaults.Thumb(
                    interactionSource = interactions,
                    colors = sliderColors,
                    enabled = enabled,
                )
            }
        },
        track = { state ->
            when (look) {
                // MATERIAL keeps the default track, with its stop indicator and thumb gap.
                SliderLook.MATERIAL -> SliderDefaults.Track(
                    sliderState = state,
                    colors = sliderColors,
                    enabled = enabled,
                )
                // SETTINGS draws a 4 dp track with no stop indicator and no gap between thumb and
                // track.
                SliderLook.SETTINGS -> SliderDefaults.Track(
                    sliderState = state,
                    modifier = Modifier.height(SETTINGS_TRACK),
                    colors = sliderColors,
                    enabled = enabled,
                    drawStopIndicator = null,
                    thumbTrackGapSize = 0.dp,
                )
            }
        },
    )
}

// ── Fields ─────────────────────────────────────────────────────────────────────────────────────

/** The outlined field colours of the app. */
@Composable
private fun carFieldColours(): TextFieldColors {
    val colors = LocalCarColors.current
    // Both the focused and unfocused containers use surface, so focus changes only the border,
    // label and cursor colours. Error and disabled colours stay at the defaults.
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = colors.textPrimary,
        unfocusedTextColor = colors.textPrimary,
        focusedBorderColor = colors.primary,
        unfocusedBorderColor = colors.border,
        focusedLabelColor = colors.primaryBright,
        unfocusedLabelColor = colors.textSecondary,
        cursorColor = colors.primaryBright,
        focusedContainerColor = colors.surface,
        unfocusedContainerColor = colors.surface,
    )
}

/** A one-field text input with an optional floating [label] and a [unit] after the text. */
@Composable
fun CarTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    textStyle: TextStyle = LocalCarType.current.body,
    unit: String? = null,
) {
    // Label and suffix are wrapped into composable lambdas only when present, so a null leaves
    // that slot empty. The default text style is read from the theme at the call site.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = textStyle,
        label = label?.let { { Text(it) } },
        suffix = unit?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = singleLine,
        shape = CarShapes.input,
        colors = carFieldColours(),
    )
}

/** A search input: a search glyph, the [placeholder] while empty, and a clear action once typed. */
@Composable
fun SearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    val colors = LocalCarColors.current
    // Shares the app's field colours and input shape with CarTextField, but it is always a single
    // line and has no label.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = LocalCarType.current.body,
        placeholder = { Text(placeholder, color = colors.textMuted) },
        leadingIcon = { Icon(CarIcons.search, contentDescription = null, tint = colors.textSecondary) },
        trailingIcon = if (value.isEmpty()) {
            // No trailing action while the text is empty. Once something is typed, the clear
            // button only asks the caller to set an empty value, so the caller still owns the
            // text, and IconAction gives it a full touch target.
            null
        } else {
            { IconAction(CarIcons.close, stringResource(R.string.s_close), { onValueChange("") }) }
        },
        singleLine = true,
        shape = CarShapes.input,
        colors = carFieldColours(),
    )
}
