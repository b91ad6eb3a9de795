/*
 * Compose pieces that put vehicle readings on screen. ShownValue is the core: it draws a Shown
 * either as a counted value with an optional unit and status marks, or as an unknown. An unknown
 * shows either its reason sentence or a bare dash, and the dash is used when an enclosing
 * ReasonStated (through LocalReasonStated) or Absence.statedByTheShell says the reason is already
 * given. ReadingRowView and StatTile wrap ShownValue in a labelled row and a tile, and
 * QualifierLine reserves a chip's height so that neighbouring tiles line up. FigureText and
 * DurationValue draw a number with a smaller unit beside it or inside the same string.
 */
package dev.landarex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.layout.FirstBaseline
import dev.landarex.R
import dev.landarex.core.present.Absence
import dev.landarex.core.present.ReadingRow
import dev.landarex.core.present.Shown
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarSemanticColors
import dev.landarex.ui.theme.Space

/**
 * Side, in dp, of the tinted square drawn behind a StatTile icon.
 */
private const val TILE_MEDALLION = 40f

/**
 * Size, in dp, of the icon drawn inside that square.
 */
private const val TILE_GLYPH = 22f

/**
 * Alpha of the square's tint in the dark theme; it is higher than the light value so the tint
 * stays visible on dark surfaces.
 */
private const val MEDALLION_TINT_DARK = 0.14f

private const val MEDALLION_TINT_LIGHT = 0.10f

/**
 * Non-breaking space that keeps each number on the same line as its unit in DurationValue.
 */
private const val NBSP = '\u00A0'

// True when an enclosing surface already states why values are unknown; such values then show only a dash.
val LocalReasonStated = compositionLocalOf(neverEqualPolicy()) { false }

/**
 * Always takes at least one chip's height, even when text is null. This lets tiles with and
 * without a qualifier stack to the same height.
 */
@Composable
fun QualifierLine(
    text: String?,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.End,
) {
    // Two tight paddings plus the labelMedium line height, converted from sp with the current
    // density and font scale; with tight at 4.dp and a 16.sp line at scale 1 this is 24.dp.
    val chipHeight =
        with(LocalDensity.current) {
            Space.tight * 2 + MaterialTheme.typography.labelMedium.lineHeight
                .toDp()
        }
    // Only TextAlign.End anchors to the right; Start, Center and every other value anchor the chip
    // to the left.
    Box(
        modifier = modifier.heightIn(min = chipHeight),
        contentAlignment = if (textAlign == TextAlign.End) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        if (text != null) QualifierChip(text)
    }
}

/**
 * Label on the left and value on the right, with the row kept at least as tall as the theme's
 * touch target.
 */
@Composable
fun ReadingRowView(
    row: ReadingRow,
    modifier: Modifier = Modifier,
) {
    val dims = LocalCarDimens.current
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = dims.touchTarget)
                .padding(vertical = Space.hair),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val say = rememberSayer()
        Text(
            text = say.of(row.label),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The weights 1 and 1.1 give the value about 52% of the row width (1.1 / 2.1) and the
        // label the rest.
        ShownValue(
            shown = row.shown,
            measure = row.unit,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.weight(1.1f),
        )
    }
}

/**
 * Marks everything in content as already explaining why values are unknown, so ShownValue shows
 * dashes there. Passing false turns full reason text back on for a nested region.
 */
@Composable
fun ReasonStated(
    stated: Boolean = true,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalReasonStated provides stated, content = content)
}

/**
 * Draws a reading, or an unknown, stacked in a column. textAlign sets both the column alignment
 * and the alignment of the secondary lines.
 */
@Composable
fun ShownValue(
    shown: Shown,
    measure: Measure? = null,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    textAlign: TextAlign = TextAlign.End,
    showAge: Boolean = false,
) {
    val colors = LocalCarSemanticColors.current
    val say = rememberSayer()
    // Only End maps to end alignment; every other TextAlign lines up at the start.
    val align = if (textAlign == TextAlign.End) Alignment.End else Alignment.Start
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = align) {
        when (shown) {
            is Shown.Reading -> {
                // Bottom alignment plus the 2.dp padding below the unit sets the smaller unit text
                // near the foot of the larger value.
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(text = say.of(shown.value.counted()), style = style, color = MaterialTheme.colorScheme.onSurface)
                    if (measure != null) {
                        Text(
                            text = " ${say.unitLabel(measure)}",
                            modifier = Modifier.padding(bottom = 2.dp),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // Marks are added in a fixed order: held, then unverified, then age. With held and
                // showAge set, the line reads as the two entries joined by " · ". With no marks
                // the line is left out entirely.
                val marks =
                    buildList {
                        if (shown.held) add(stringResource(R.string.s_mark_held))
                        if (shown.unverified) add(stringResource(R.string.s_mark_unverified))
                        // The age is added only when the caller asks for it, whatever the
                        // reading's age.
                        if (showAge) add(say.of(Say.Age(shown.ageMillis)))
                    }
                if (marks.isNotEmpty()) {
                    Text(
                        text = marks.joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = textAlign,
                    )
                }
            }
            is Shown.Unknown -> {
                val localStated = LocalReasonStated.current
                // A dash is drawn here, and the reason sentence is still exposed as the content
                // description so screen readers announce it.
                if (localStated || Absence.statedByTheShell(shown)) {
                    val noticed = say.sentence(shown.reason)
                    Text(
                        text = stringResource(R.string.s_dash),
                        style = style,
                        color = LocalCarColors.current.textMuted,
                        textAlign = textAlign,
                        maxLines = 1,
                        modifier = Modifier.semantics { contentDescription = noticed },
                    )
                } else {
                    // With no surrounding explanation, the full reason sentence is shown in a
                    // small style and the settled-unknown color.
                    Text(
                        text = say.sentence(shown.reason),
                        style = reasonStyle(),
                        color = colors.settledUnknown,
                        textAlign = textAlign,
                    )
                }
            }
        }
    }
}

/**
 * Splits a Say into a formatted number and an optional unit mark. A null say draws a muted dash
 * and returns early, and that dash ignores the color parameter.
 */
@Composable
fun FigureText(say: Say?, numberStyle: TextStyle, unitStyle: TextStyle, modifier: Modifier = Modifier, gap: Dp = Space.hair, color: Color = LocalCarColors.current.textPrimary) {
    val colors = LocalCarColors.current
    val written = rememberSayer()

    val pair =
        when (say) {
            // Amounts format their counting value with the sayer's locale, and an empty unit label
            // becomes null so no mark is drawn. Cash pairs the number with a currency sign. Any
            // other Say becomes one whole string with no mark.
            null -> null
            is Say.Amount -> Units.number(countingValue(say.value), say.measure, written.locale) to written.unitLabel(say.measure).ifEmpty { null }
            is Say.Cash -> Units.cashNumber(say.value, say.currency, written.locale) to Units.currencySign(say.currency)
            else -> written.of(say) to null
        }
    if (pair == null) {
        Text(text = stringResource(R.string.s_dash), style = numberStyle, color = colors.textMuted, maxLines = 1, modifier = modifier)
        return
    }
    // Both texts align by their first baseline, so a large number and a small unit share one text
    // line. gap spaces the mark away from the number.
    Row(modifier = modifier, verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        Text(text = pair.first, style = numberStyle, color = color, maxLines = 1, modifier = Modifier.alignBy(FirstBaseline))
        val mark = pair.second
        if (mark != null) Text(text = mark, style = unitStyle, color = colors.textSecondary, maxLines = 1, modifier = Modifier.alignBy(FirstBaseline).padding(start = gap))
    }
}

/**
 * The header row holds an optional tinted icon square and a label of up to two lines. Below it
 * come the start-aligned value, an optional caption, and the qualifier and tag lines.
 */
@Composable
fun StatTile(
    label: String,
    shown: Shown,
    measure: Measure? = null,
    modifier: Modifier = Modifier,
    vector: ImageVector? = null,
    style: TextStyle = MaterialTheme.typography.headlineMedium,
    tag: String? = null,
    color: Color = LocalCarColors.current.primaryBright,
    caption: String? = null,
    qualifier: String? = null,
) {
    val colors = LocalCarColors.current
    Column(verticalArrangement = Arrangement.spacedBy(Space.hair), horizontalAlignment = Alignment.Start, modifier = modifier) {
        Row(horizontalArrangement = Arrangement.spacedBy(Space.snug), verticalAlignment = Alignment.CenterVertically) {
            if (vector != null) {
                Box(
                    modifier =
                        Modifier
                            .size(TILE_MEDALLION.dp)
                            .background(color.copy(alpha = if (colors.dark) MEDALLION_TINT_DARK else MEDALLION_TINT_LIGHT), CarShapes.chip),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is decorative, so it gets no content description; the label beside
                    // it carries the meaning.
                    Icon(vector, contentDescription = null, tint = color, modifier = Modifier.size(TILE_GLYPH.dp))
                }
            }
            Text(
                text = label,
                style = MaterialTheme.typography.labelLarge,
                color = colors.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(Space.tight))
        ShownValue(shown = shown, measure = measure, style = style, textAlign = TextAlign.Start)
        if (caption != null) {
            Text(
                text = caption,
                style = MaterialTheme.typography.bodySmall,
                color = colors.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // When a qualifier or tag is supplied, its line keeps its reserved height but shows text
        // only for readings. Tiles showing unknowns therefore stay as tall as their neighbours.
        if (qualifier != null) QualifierLine(if (shown is Shown.Reading) qualifier else null, textAlign = TextAlign.Start)
        if (tag != null) QualifierLine(if (shown is Shown.Reading) tag else null, textAlign = TextAlign.Start)
    }
}

// Amounts are shown counting toward their value; other sayings pass through unchanged.
@Composable
private fun Say.counted() = if (this is Say.Amount) Say.Amount(countingValue(value), measure) else this

@Composable
private fun reasonStyle(): TextStyle = MaterialTheme.typography.bodySmall

/**
 * Draws nothing when Units.span returns null for millis.
 */
@Composable
fun DurationValue(
    millis: Long,
    valueStyle: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurface,
) {
    val span = Units.span(millis) ?: return
    val hour = stringResource(R.string.s_unit_hour)
    val minute = stringResource(R.string.s_unit_minute)
    val second = stringResource(R.string.s_unit_second)
    val unitStyle = MaterialTheme.typography.bodySmall
    // Only size, weight and letter spacing come from bodySmall; the rest of each unit run follows
    // valueStyle.
    val unitSpan =
        SpanStyle(
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = unitStyle.fontSize,
            fontWeight = unitStyle.fontWeight,
            letterSpacing = unitStyle.letterSpacing,
        )
    val text =
        buildAnnotatedString {
            // Each part is a number, then a non-breaking space and its unit label in the smaller
            // span. For example, 2 and 15 in hours-and-minutes shape become "2", NBSP, the hour
            // label, two spaces, "15", NBSP, the minute label.
            @Suppress("LocalFunctionName")
            fun part(
                value: Int,
                unit: String,
            ) {
                append(value.toString())
                withStyle(unitSpan) { append("$NBSP$unit") }
            }
            when (span.shape) {
                Units.SpanShape.HOURS_AND_MINUTES -> {
                    part(span.first, hour)
                    append("  ")
                    part(span.second, minute)
                }
                Units.SpanShape.HOURS -> {
                    part(span.first, hour)
                }
                Units.SpanShape.MINUTES -> {
                    part(span.first, minute)
                }
                Units.SpanShape.SECONDS -> {
                    part(span.first, second)
                }
            }
        }
    // maxLines = 1 keeps a two-part duration on a single line.
    Text(text = text, style = valueStyle, color = color, maxLines = 1, modifier = modifier)
}
