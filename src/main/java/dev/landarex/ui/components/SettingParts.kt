package dev.landarex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import kotlin.math.roundToInt

/** Subcomposition slot of the button in [SettingActionRow]. */
private const val BUTTON_SLOT = "button"

/** Subcomposition slot of the title/description row in [SettingActionRow]. */
private const val ROW_SLOT = "row"

/** Descriptions longer than this are split by [splitDescription]. */
private const val LINE_LIMIT = 200

/** First index at which [splitDescription] looks for a sentence end. */
private const val SENTENCE_START = 16

/** Panel alpha behind neutral notes, dark / light theme. */
private const val NOTE_PANEL_DARK = 0.7f
private const val NOTE_PANEL_LIGHT = 0.9f

/** Accent wash alpha behind semantic notes, dark / light theme. */
private const val NOTE_TINT_DARK = 0.12f
private const val NOTE_TINT_LIGHT = 0.08f

/** Leading inset that lines text up behind a 40 dp icon column. */
val RowTextInset = Space.gutter + 40.dp + Space.gap

/** Content padding of the settings rows. */
internal val CardRowPadding = PaddingValues(
    horizontal = Space.gutter,
    vertical = Space.snug,
)

/** Modifier shared by the settings rows. */
internal val CardRow = Modifier.overhangTapMargins()

/** Size of the leading glyph on a [SettingNote]. */
private val NOTE_GLYPH = 18.dp

/** Minimum height of a [LinkRow]. */
private val LINK_ROW = 56.dp

/** Size of the leading link glyph on a [LinkRow]. */
private val LINK_GLYPH = 22.dp

/** Size of the trailing chevron on a [LinkRow]. */
private val LINK_CHEVRON = 24.dp

/**
 * A help entry for a setting: a [LinkRow] with the help glyph that opens the
 * explanation in a [CarSheet].
 */
@Composable
fun HelpRow(
    title: String,
    text: String,
    modifier: Modifier = Modifier,
    indentWithIcons: Boolean = true,
) {
    // The state is saveable, so an open sheet stays open after the activity is recreated.
    var open by rememberSaveable { mutableStateOf(false) }
    LinkRow(
        title = title,
        icon = CarIcons.help,
        onClick = { open = true },
        modifier = modifier,
        indentWithIcons = indentWithIcons,
    )
    // The sheet is always composed, and visibility is driven by show. Both the dismiss path and
    // the done button only reset the flag.
    CarSheet(
        visible = open,
        onDismissRequest = { open = false },
        title = title,
        width = HELP_SHEET_WIDTH,
        actions = {
            PrimaryButton(stringResource(R.string.s_help_got_it), { open = false }, size = ButtonSize.Regular)
        },
    ) {
        HelpParagraphs(text)
    }
}

/** The body of a help sheet: the text split into paragraphs at blank lines. */
@Composable
fun HelpParagraphs(text: String) {
    val colors = LocalCarColors.current
    // Trimming and dropping empties removes the pieces produced by leading, trailing or repeated
    // breaks. "A\n\n \nB\n" gives ["A", "B"], and an empty text gives no paragraphs.
    val paragraphs = PARAGRAPH.split(text).map { it.trim() }.filter { it.isNotEmpty() }
    Column(
        verticalArrangement = Arrangement.spacedBy(Space.gap),
        horizontalAlignment = Alignment.Start,
    ) {
        paragraphs.forEach { paragraph ->
            Text(
                text = paragraph,
                color = colors.textSecondary,
                style = LocalCarType.current.body,
            )
        }
    }
}

/**
 * A row that opens a screen or sheet: leading icon, title and a trailing
 * chevron, the whole row being the touch target.
 */
@Composable
fun LinkRow(
    title: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    indentWithIcons: Boolean = true,
) {
    val colors = LocalCarColors.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = LINK_ROW)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(
                start = if (indentWithIcons) RowTextInset else Space.gutter,
                end = Space.gutter,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = colors.primaryBright,
            modifier = Modifier.size(LINK_GLYPH),
        )
        Spacer(Modifier.width(Space.snug))
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colors.primaryBright,
            style = LocalCarType.current.bodyStrong,
        )
        Icon(
            imageVector = CarIcons.chevronRight,
            contentDescription = null,
            tint = colors.textSecondary,
            modifier = Modifier.size(LINK_CHEVRON),
        )
    }
}

/** Share of the row width the button may take and still sit beside the title. */
private const val INLINE_SHARE = 0.42f

/** Alpha of the selector of a disabled [SettingChoice]. */
private const val DISABLED_CHOICE = 0.45f

/**
 * A settings row ending in a button. The button sits beside the title when its
 * natural width fits in [INLINE_SHARE] of the row; otherwise it drops under the
 * text, starting at the text column.
 */
@Composable
fun SettingActionRow(
    title: String,
    buttonText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    style: ActionStyle = ActionStyle.SECONDARY,
) {
    // The layout decides between an inline and a stacked button from the measured width, so the
    // button has to be subcomposed and measured before the text row. With a 1000 px row, a button
    // of natural width up to 420 px sits inline.
    SubcomposeLayout(modifier.fillMaxWidth()) { constraints ->
        val width = constraints.maxWidth
        val button = subcompose(BUTTON_SLOT) {
            ActionButton(
                text = buttonText,
                onClick = onClick,
                style = style,
                enabled = enabled,
            )
        }.first()
        val gutter = Space.gutter.roundToPx()
        // This is the natural single-line width. It is read without measuring, so the button can
        // still be measured once with whichever width is picked.
        var buttonWidth = button.maxIntrinsicWidth(Constraints.Infinity)
        // The comparison is made in whole pixels. For example, 0.42 of a 333 px row rounds to 140,
        // so a 140 px button still counts as inline.
        val inline = buttonWidth <= (width * INLINE_SHARE).roundToInt()
        if (!inline) {
            // Stacked: the button spans the text column, minus the end gutter.
            buttonWidth = (width - (if (icon != null) RowTextInset else Space.gutter).roundToPx() - gutter).coerceAtLeast(0)
        }
        // Only a maximum width is set, so an inline button keeps its natural width. A stacked
        // button is at most the text column wide and may wrap.
        val buttonPlaceable = button.measure(Constraints(maxWidth = buttonWidth))
        // Inline, the row keeps room at its end for the button.
        val reserve = if (inline) buttonPlaceable.width.toDp() else 0.dp
        // The row is composed after the button because its trailing spacer depends on the button's
        // measured width.
        val row = subcompose(ROW_SLOT) {
            SettingRow(
                title,
                CardRow,
                description,
                icon,
                enabled = enabled,
                contentPadding = CardRowPadding,
            ) {
                // This empty trailing slot keeps the title and description clear of the button
                // placed over the row's end.
                Spacer(Modifier.width(reserve))
            }
        }.first().measure(constraints.copy(minHeight = 0))
        if (inline) {
            layout(width, row.height) {
                row.place(0, 0)
                // The button's end sits on the gutter, matching the row's own end padding, and it
                // is centred vertically on the row.
                buttonPlaceable.place(
                    width - gutter - buttonPlaceable.width,
                    (row.height - buttonPlaceable.height) / 2,
                )
            }
        } else {
            // The button starts where SettingRow's text starts: behind the icon column when there
            // is an icon, otherwise at the gutter.
            val lead = (if (icon != null) RowTextInset else Space.gutter).roundToPx()
            val hair = Space.hair.roundToPx()
            val gap = Space.gap.roundToPx()
            // The button overlaps the row's last hairline of bottom space, and a gap is added
            // below it. With a 120 px row, a 2 px hair, a 48 px button and a 16 px gap, the height
            // is 182 px.
            layout(width, row.height - hair + buttonPlaceable.height + gap) {
                row.place(0, 0)
                buttonPlaceable.place(lead, row.height - hair)
            }
        }
    }
}

/** Maximum width of a help sheet. */
private val HELP_SHEET_WIDTH = 600.dp

/**
 * A settings row with a segmented selector under it. Selecting is ignored while
 * the row is disabled or when the option is already selected.
 */
@Composable
fun <T> SettingChoice(
    title: String,
    options: List<T>,
    selected: T,
    label: @Composable (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        SettingRow(
            title,
            CardRow,
            description,
            icon,
            enabled = enabled,
            contentPadding = CardRowPadding,
        )
        SegmentedControl(
            options,
            selected,
            label,
            { option -> if (enabled && option != selected) onSelect(option) },
            Modifier
                .padding(
                    start = if (icon != null) RowTextInset else Space.gutter,
                    end = Space.gutter,
                    bottom = Space.gap,
                )
                .alpha(if (enabled) 1f else DISABLED_CHOICE),
            trailing,
        )
    }
}

/** A hairline between settings rows, optionally starting at the text column. */
@Composable
fun SettingDivider(
    modifier: Modifier = Modifier,
    indentWithIcons: Boolean = true,
) {
    HorizontalDivider(
        modifier = modifier.padding(start = if (indentWithIcons) RowTextInset else 0.dp),
        thickness = 1.dp,
        color = LocalCarColors.current.divider,
    )
}

/** A short note with a tone-specific glyph on a rounded panel. */
@Composable
fun SettingNote(
    text: String,
    modifier: Modifier = Modifier,
    tone: NoteTone = NoteTone.INFO,
    indentWithIcons: Boolean = true,
) {
    val colors = LocalCarColors.current
    val accent = when (tone) {
        NoteTone.INFO -> colors.textSecondary
        NoteTone.PROGRESS -> colors.primaryBright
        NoteTone.SUCCESS -> colors.success
        NoteTone.WARNING -> colors.warning
        NoteTone.ERROR -> colors.danger
    }
    val icon = when (tone) {
        NoteTone.INFO -> CarIcons.info
        NoteTone.PROGRESS -> CarIcons.hourglass
        NoteTone.SUCCESS -> CarIcons.granted
        NoteTone.WARNING -> CarIcons.attention
        NoteTone.ERROR -> CarIcons.problem
    }
    // Neutral panel for INFO and PROGRESS, a wash of the accent otherwise.
    val surface = when (tone) {
        NoteTone.INFO, NoteTone.PROGRESS ->
            colors.surfaceHigh.copy(alpha = if (colors.dark) NOTE_PANEL_DARK else NOTE_PANEL_LIGHT)
        else -> accent.copy(alpha = if (colors.dark) NOTE_TINT_DARK else NOTE_TINT_LIGHT)
    }
    val edge = if (indentWithIcons) Space.gutter else 0.dp
    Row(
        verticalAlignment = Alignment.Top,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = edge, vertical = Space.tight)
            .clip(CarShapes.chip)
            .background(surface, RectangleShape)
            .padding(horizontal = Space.gap, vertical = Space.snug),
    ) {
        Icon(
            icon,
            contentDescription = null,
            tint = accent,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(NOTE_GLYPH),
        )
        Spacer(Modifier.width(Space.snug))
        Text(
            text = text,
            style = LocalCarType.current.label.copy(fontWeight = FontWeight.Normal),
            color = if (tone == NoteTone.INFO) colors.textSecondary else colors.textPrimary,
            modifier = Modifier.weight(1f),
        )
    }
}

/** A settings row showing the current value, with a slider pulled up under it. */
@Composable
fun SettingSlider(
    title: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    valueLabel: String,
    valueRange: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    onValueChangeFinished: (() -> Unit)? = null,
) {
    val colors = LocalCarColors.current
    Column(modifier = modifier.fillMaxWidth()) {
        SettingRow(
            title,
            CardRow,
            description,
            icon,
            enabled = enabled,
            contentPadding = CardRowPadding,
        ) {
            Text(
                text = valueLabel,
                color = if (enabled) colors.primaryBright else colors.textMuted,
                style = LocalCarType.current.titleSmall,
                maxLines = 1,
            )
        }
        CarSlider(
            value,
            onValueChange,
            valueRange,
            Modifier
                .pullUp(Space.gap)
                .fillMaxWidth()
                .padding(
                    start = if (icon != null) RowTextInset - Space.snug else Space.gap,
                    end = Space.gap,
                )
                .padding(bottom = Space.hair)
                .overhangTapMargins(),
            enabled,
            onValueChangeFinished,
            SliderLook.SETTINGS,
        )
    }
}

/** Section heading inside a settings card. */
@Composable
fun SettingSubhead(
    text: String,
    modifier: Modifier = Modifier,
) {
    OverlineText(
        text,
        modifier
            .fillMaxWidth()
            .padding(
                start = Space.gutter,
                top = Space.gutter,
                end = Space.gutter,
                bottom = Space.hair,
            ),
    )
}

/**
 * A settings switch. A long description is cut to its first sentence, and the
 * whole text is then offered in a [HelpRow] under the switch.
 */
@Composable
fun ToggleRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
) {
    val (summary, more) = splitDescription(description)
    Column(modifier = modifier.fillMaxWidth()) {
        SettingSwitch(
            title,
            checked,
            onCheckedChange,
            CardRow,
            enabled,
            summary,
            icon,
            CardRowPadding,
        )
        // The description check is needed for the smart cast; a non-null rest only ever comes from
        // a non-null text. The sheet shows the full description, not just the rest.
        if (more != null && description != null) {
            HelpRow(stringResource(R.string.s_help_more), description)
        }
    }
}

/** A settings row showing a value, optionally tinted and clickable. */
@Composable
fun ValueRow(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    valueColor: Color? = null,
    onClick: (() -> Unit)? = null,
) {
    SettingValue(
        title,
        value,
        modifier.then(CardRow),
        description,
        icon,
        enabled,
        onClick,
        CardRowPadding,
        valueColor,
    )
}

/** Moves the content up by [amount] and shrinks the reported height by the same. */
private fun Modifier.pullUp(amount: Dp): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val pull = amount.roundToPx()
    // The content is drawn pull pixels higher than its slot, overlapping whatever sits above it. A
    // 60 px slider pulled by 16 px reports 44 px, and the height never goes below 0.
    layout(placeable.width, (placeable.height - pull).coerceAtLeast(0)) {
        placeable.place(0, -pull)
    }
}

/** Rounds [value] to the nearest point of the grid starting at [origin] with spacing [step]. */
fun snapTo(value: Float, origin: Int, step: Int): Int =
    ((value - origin) / step).roundToInt() * step + origin

/**
 * The whitespace between the two newlines may itself contain newlines, so a run of blank lines
 * counts as one paragraph break.
 */
private val PARAGRAPH = Regex("\\n\\s*\\n")

private val SENTENCE_ENDS = setOf('.', '!', '?', '\u0589')

/**
 * Splits a description longer than [threshold] after its first sentence end
 * (from [SENTENCE_START] on). Returns the short lead and the rest; a text that
 * cannot be split that way comes back whole as the second part, and a short
 * text whole as the first.
 */
fun splitDescription(text: String?, threshold: Int = LINE_LIMIT): Pair<String?, String?> {
    // At exactly the threshold the text counts as short. With the default, a 200-character text
    // stays whole and a 201-character one is split.
    if (text == null || text.length <= threshold) return Pair(text, null)
    var cut = -1
    // The loop stops one short of the end so that text[index + 1] is always in range. Sentence
    // ends before index 16 are never considered.
    for (index in SENTENCE_START until text.length - 1) {
        if (text[index] in SENTENCE_ENDS && text[index + 1].isWhitespace()) {
            // The cut falls after the punctuation, so the lead keeps its full stop and the rest
            // starts at the whitespace, which is then trimmed.
            cut = index + 1
            break
        }
    }
    // Without a sentence end there is no lead. ToggleRow then shows no description under the
    // switch and offers the whole text in its help row.
    if (cut < 0) return Pair(null, text)
    val title = text.substring(0, cut).trim()
    val help = text.substring(cut).trim()
    // If the first sentence itself is longer than the threshold, or only whitespace follows it,
    // the text is returned whole as the second part.
    return if (title.length <= threshold && help.isNotEmpty()) {
        Pair(title, help)
    } else {
        Pair(null, text)
    }
}
