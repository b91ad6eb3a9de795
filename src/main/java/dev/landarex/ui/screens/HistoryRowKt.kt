/*
 * Renders one history entry, either a drive or a charge session, as a tappable summary row in
 * Compose. HistoryRow shows a kind label and timestamp, then picks its number cells by entry kind,
 * with TripsText doing the formatting and ShownValue and QualifierChip doing the display. CostCell
 * supplies the right-aligned cost column for both kinds. shownOrUnknown turns an optional reading
 * into a Shown and falls back to a gated "not worked out yet" marker when the reading is null.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.charging.ChargeEnergySource
import dev.landarex.core.present.Qualified
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripsText
import dev.landarex.core.present.UnknownKind
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.ui.HistoryEntry
import dev.landarex.ui.components.QualifierChip
import dev.landarex.ui.components.ShownValue
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.Space

import java.time.ZoneId

/** The cost column with its qualifier chip, if the qualifier has wording. */
@Composable
private fun CostCell(qualified: Qualified, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End,
    ) {
        ShownValue(qualified.shown)
        // When saidOrNull yields null, the column holds only the value and no chip takes up space.
        saidOrNull(qualified.qualifier)?.let { QualifierChip(it) }
    }
}

/** One-line summary row; each number sits in its own weighted cell. */
@Composable
fun HistoryRow(
    entry: HistoryEntry,
    currency: String,
    zone: ZoneId,
    highlighted: Boolean = false,
    onClick: () -> Unit,
) {
    // Dimensions and colours come from composition locals, so the row follows whatever theme
    // provider encloses it.
    val dimens = LocalCarDimens.current
    val colors = LocalCarColors.current
    // Surface's onClick makes the whole row one tap target. heightIn keeps it at least touchTarget
    // tall even when the text is shorter. The highlighted flag only swaps the background colour.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = dimens.touchTarget),
        shape = MaterialTheme.shapes.medium,
        color = if (highlighted) colors.surfaceHigh else MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = dimens.gap, vertical = Space.snug),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        ) {
            // Weights are shared out so the cost column lines up across both row kinds. Drive
            // cells use 1.3 + 1 + 1 + 1.1 and charge cells use 1.3 + 2 + 1.1, so each row totals
            // 4.4. Cost therefore gets 1.1/4.4, a quarter of the width left after the gaps.
            Column(
                modifier = Modifier.weight(1.3f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The when covers the Drive and Charge subtypes. The charge label passes the
                // session type's wording as a format argument to the string resource.
                val kindLabel = when (entry) {
                    is HistoryEntry.Drive -> stringResource(R.string.s_trips_entry_drive)
                    is HistoryEntry.Charge -> stringResource(
                        R.string.s_trips_entry_charge,
                        said(TripsText.chargeTypeLabel(entry.session.type)),
                    )
                }
                Text(kindLabel, style = MaterialTheme.typography.titleSmall)
                // atMillis is rendered in the caller's zone, so the same entry can show a
                // different day and time under another ZoneId.
                Text(
                    said(Say.Moment(entry.atMillis, zone, MomentStyle.DAY_AND_TIME)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            when (entry) {
                is HistoryEntry.Drive -> {
                    ShownValue(
                        TripsText.distance(entry.trip),
                        modifier = Modifier.weight(1f),
                    )
                    // Only the shown part of the energy result is used, so any qualifier it
                    // carries gets no chip here.
                    ShownValue(
                        TripsText.energy(entry.trip).shown,
                        modifier = Modifier.weight(1f),
                    )
                    CostCell(TripsText.cost(entry.trip, currency), Modifier.weight(1.1f))
                }
                is HistoryEntry.Charge -> {
                    val kwh = TripsText.sessionEnergy(entry.session)
                    // Weight 2 equals the drive row's two weight-1 cells, which keeps the
                    // following cost cell in the same place.
                    Column(
                        modifier = Modifier.weight(2f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.End,
                    ) {
                        // kwh's own qualifier is not displayed. The chip below depends solely on
                        // isUncorroborated.
                        ShownValue(kwh.shown)
                        // Uncorroborated sessions get a chip naming the unchecked source.
                        if (TripsText.isUncorroborated(entry.session)) {
                            QualifierChip(
                                said(
                                    TripsText.chargeEnergySourceLabel(
                                        ChargeEnergySource.SESSION_COUNTER_UNCHECKED
                                    )
                                )
                            )
                        }
                    }
                    // This uses the same 1.1 weight as the drive branch, so costs stack in one
                    // column down the list.
                    CostCell(TripsText.sessionCost(entry.session, currency), Modifier.weight(1.1f))
                }
            }
        }
    }
}

/** Wraps a present reading, or marks the value as not worked out yet. */
fun shownOrUnknown(reading: Say?): Shown =
    reading?.let { Shown.Reading(it, 0L) }
        ?: Shown.Unknown(say(Wording.NOT_WORKED_OUT_YET), UnknownKind.GATED)
