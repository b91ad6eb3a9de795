package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.Absence
import dev.landarex.core.present.Figure
import dev.landarex.core.present.Shown
import dev.landarex.core.present.Units
import dev.landarex.core.text.Say
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.components.FigureText
import dev.landarex.ui.components.LocalReasonStated
import dev.landarex.ui.components.OverlineText
import dev.landarex.ui.components.countingValue
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.saidAsSentence
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

private val HERO_UNIT_GAP = 5.dp

/**
 * Zero keeps the unit label flush with the bottom of the figure row.
 */
private val HERO_UNIT_LIFT = 0.dp

/**
 * The dominant reading: the state of charge as a display figure with its unit
 * beside it — or, when the value is absent, a dash and the shell's stated
 * reason, unless that reason is already stated elsewhere.
 */
@Composable
private fun HeroNumber(ui: BatteryLiveUi) {
    val cs = LocalCarColors.current
    val type = LocalCarType.current
    val say = rememberSayer()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        OverlineText(stringResource(R.string.s_battery_state_of_charge))
        Spacer(Modifier.height(Space.hair))
        when (val soc = ui.soc) {
            is Shown.Reading -> {
                val figure = soc.value
                // Only amounts are split into a counting number and a separate unit label. Every
                // other kind of figure is passed whole to FigureText.
                if (figure is Say.Amount) {
                    // Amounts count up to their value; the unit label sits on the
                    // figure's baseline side, set apart by the unit gap.
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            Units.number(
                                countingValue(figure.value),
                                figure.measure,
                                say.locale,
                            ),
                            color = cs.textPrimary,
                            maxLines = 1,
                            style = heroFigure(),
                        )
                        Text(
                            say.unitLabel(figure.measure),
                            color = cs.textSecondary,
                            maxLines = 1,
                            style = type.headline,
                            modifier = Modifier.padding(
                                start = HERO_UNIT_GAP,
                                bottom = HERO_UNIT_LIFT,
                            ),
                        )
                    }
                } else {
                    // Any other figure goes through the shared figure treatment.
                    FigureText(
                        say = figure,
                        style = heroFigure(),
                        baseline = type.headline,
                    )
                }
            }
            is Shown.Unknown -> {
                // The dash is set in the headline style, not the display figure, so an absent
                // charge reads as smaller than a real one.
                Text(
                    stringResource(R.string.s_dash),
                    color = cs.textMuted,
                    style = type.headline,
                    modifier = Modifier.padding(vertical = Space.tight),
                )
                // The reason is said here only when nothing around already states it.
                if (!LocalReasonStated.current) {
                    // Both checks must fail before the reason is said, so it never appears twice:
                    // once around the hero and once beneath it.
                    if (!Absence.statedByTheShell(soc)) {
                        Text(
                            saidAsSentence(soc.reason),
                            color = cs.textSecondary,
                            maxLines = 2,
                            style = type.caption,
                        )
                    }
                }
            }
        }
    }
}

/** A stat: label above, value beneath, and a caption below carrying the figure's
 *  qualifier or, when the value is absent, its stated reason ([absent] otherwise). */
@Composable
private fun HeroStat(label: String, figure: Figure, absent: String? = null, valueColor: Color? = null) {
    val cs = LocalCarColors.current
    val type = LocalCarType.current
    val reading = figure.shown
    // A shown value takes its qualifier as the caption, falling back to [absent]. A missing value
    // takes [absent] when its reason is already stated around it or by the shell. Otherwise it
    // takes its own reason as a sentence.
    val reason = when (reading) {
        is Shown.Reading -> figure.qualifier?.let { saidAsSentence(it) } ?: absent
        is Shown.Unknown -> when {
            LocalReasonStated.current -> absent
            Absence.statedByTheShell(reading) -> absent
            else -> saidAsSentence(reading.reason)
        }
    }
    Text(
        label,
        color = cs.textSecondary,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = type.caption,
    )
    Box(contentAlignment = Alignment.TopStart) {
        // This passes the whole reading, so an absent value is drawn by StatValue rather than
        // here.
        StatValue(
            figure.shown,
            type.title,
            color = valueColor,
        )
    }
    // The caption is always laid out, even with no reason or qualifier, so a stat keeps the height
    // of its caption line either way.
    Text(
        reason ?: "",
        color = cs.textSecondary,
        style = type.caption,
    )
}
