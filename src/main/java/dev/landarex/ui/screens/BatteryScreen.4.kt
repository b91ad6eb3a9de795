package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.derived.Gated
import dev.landarex.core.present.Absence
import dev.landarex.core.present.Figure
import dev.landarex.core.present.Shown
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.components.RateBarTrack
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.saidAsSentence
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

private val PROGRESS_HEIGHT = 12.dp

private val COLLECTING_TEXT_WIDTH = 220.dp

internal val STAT_GAP = 0.dp

/**
 * The ETA to a target level: a caption naming the target, the remaining time (or "reached"),
 * and a note when the figure comes from a learned prediction.
 */
@Composable
private fun EtaStat(
    target: Double,
    figure: Figure?,
    isLearned: Boolean,
    isSaved: Boolean,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    // The target percentage is formatted into the caption text.
    val title = stringResource(R.string.s_battery_eta_in, sayer.of(Say.Amount(target, Measure.PERCENT)))
    val shown = figure?.shown
    // Only a Shown.Reading yields a value, so any other shown form is never treated as reached.
    val value = (shown as? Shown.Reading)?.value
    // A span that has run out means the target level is already reached.
    val reached = value is Say.Span && value.millis <= 0
    Text(
        title,
        style = type.caption,
        color = colors.textSecondary,
        maxLines = 2,
    )
    Box {
        if (reached) {
            Text(stringResource(R.string.s_battery_eta_reached), style = type.title, color = colors.success, maxLines = 1)
        } else if (shown != null) {
            // The energy colour marks a saved prediction, and unsaved figures pass null.
            StatValue(shown, type.title, if (isSaved) colors.energy else null)
        } else {
            // Nothing read yet: show the absence rather than 0%.
            StatValue(Absence.NEVER_READ, type.title)
        }
    }
    // Only a live reading from a learned, saved prediction that has not been reached gets the note.
    Text(
        when {
            // The caption Text is always emitted, and an empty string stands in when no note
            // applies.
            !isSaved || reached || !isLearned -> ""
            shown !is Shown.Reading -> ""
            else -> stringResource(R.string.s_battery_eta_learned)
        },
        style = type.caption,
        color = colors.textSecondary,
    )
}

/**
 * Empty state for charges: icon, title and body beside a button that calls now.
 */
@Composable
private fun ChargesEmpty(now: () -> Unit) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Row(
        Modifier.fillMaxWidth().padding(horizontal = Space.gutter, vertical = Space.gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Medallion(CarIcons.charging)
        Spacer(Modifier.width(Space.gap))
        // The weighted column takes the leftover width, keeping the button at the row's end.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(STAT_GAP)) {
            Text(stringResource(R.string.s_battery_no_charges_title), style = type.bodyStrong, color = colors.textPrimary, maxLines = 2)
            Text(stringResource(R.string.s_battery_no_charges_body), style = type.caption, color = colors.textSecondary, maxLines = 3)
        }
        Spacer(Modifier.width(Space.gap))
        SecondaryButton(label = stringResource(R.string.s_battery_open_charging), onClick = now)
    }
}

/**
 * Shown while parked and no drain rate is available yet: a heading, the reason (or a general
 * note), and a bar filling over the first day parked.
 */
@Composable
private fun CollectingContent(ui: BatteryUi) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Fraction of one day (86,400,000 ms) spent parked.
    val parked = (ui.parkedMillis / 86_400_000f).coerceIn(0f, 1f)

    Row(verticalAlignment = Alignment.CenterVertically) {
        Medallion(CarIcons.hourglass)
        Spacer(Modifier.width(Space.gap))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(STAT_GAP)) {
            Text(stringResource(R.string.s_battery_parked_collecting), style = type.bodyStrong, color = colors.textPrimary, maxLines = 2)
            // The gate's own reason once parked time has been counted, the general note otherwise.
            val message = when (val held = ui.drain) {
                is Gated.NotYet -> if (ui.parkedMillis > 0) held.reason.saidAsSentence() else stringResource(R.string.s_battery_parked_collecting_body)
                else -> stringResource(R.string.s_battery_parked_collecting_body)
            }
            // The width cap makes the reason wrap onto up to three lines rather than spreading
            // across the row.
            Text(message, style = type.caption, color = colors.textSecondary, modifier = Modifier.widthIn(max = COLLECTING_TEXT_WIDTH), maxLines = 3)
        }
    }

    Spacer(Modifier.height(Space.gap))

    // Zero or negative parked time gives null rather than 0, so the track gets no fraction. Twelve
    // hours parked gives 0.5, and anything past a day stays at 1.
    RateBarTrack(
        fraction = parked.takeIf { it > 0f },
        color = colors.primary,
        modifier = Modifier.fillMaxWidth().height(PROGRESS_HEIGHT),
    )
}
