package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.Role
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.ChargingTotals
import dev.landarex.core.present.Units
import dev.landarex.core.text.MomentStyle
import dev.landarex.core.text.Say
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.Space
import java.time.ZoneId

/**
 * Day card: a tappable date column, a hairline, and the content column. Collapsed, the content
 * shows the day's totals; expanded, it shows every session in day.sessions order.
 */
@Composable
internal fun DayCardContent(
    day: DayGroup, totals: ChargingTotals, currency: String,
    menuFor: Long?, onOpen: (ChargingSession) -> Unit, onMenu: (ChargingSession?) -> Unit,
    onDetails: (ChargingSession) -> Unit, onDelete: (ChargingSession) -> Unit,
    expanded: Boolean, onToggle: () -> Unit,
    colors: CarColors, type: CarType, zone: ZoneId?, start: Long,
) {
    // Intrinsic max height lets the date column and the hairline stretch to the
    // height of the content column.
    Row(Modifier.height(IntrinsicSize.Max), verticalAlignment = Alignment.Top) {
        // Date column: fixed width, full row height, content at its top.
        // Tapping it toggles the expand.
        Column(
            Modifier
                .width(DATE_COLUMN)
                .fillMaxHeight()
                .clickable(role = Role.Button, onClick = onToggle)
                .padding(Space.gap),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Read on every recomposition, so the relative label only changes when the card
            // recomposes.
            val now = System.currentTimeMillis()
            // zone must be non-null here, or !! throws. Any label other than EARLIER counts as
            // relative.
            val relative = Units.dayLabel(start, now, zone!!) != Units.DayLabel.EARLIER
            Text(
                // Recent days read as a relative day word, older ones as a
                // short date.
                said(Say.Moment(start, zone, if (relative) MomentStyle.RELATIVE_DAY else MomentStyle.SHORT_DATE)),
                color = colors.textPrimary,
                maxLines = 2,
                style = type.bodyStrong,
            )
            Text(
                said(Say.Moment(start, zone, MomentStyle.WEEKDAY)),
                color = colors.textSecondary,
                maxLines = 1,
                style = type.caption,
            )
        }
        // Vertical divider; fillMaxHeight spans the whole row only because of the intrinsic height
        // above.
        Box(
            Modifier.width(HAIRLINE).fillMaxHeight().background(colors.divider, RectangleShape),
        )
        // Takes all width left after the fixed date column and the hairline.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            if (expanded) {
        // A divider goes between rows only, never above the first session.
        day.sessions.forEachIndexed { i, s ->
            if (i > 0) HorizontalDivider(thickness = HAIRLINE, color = colors.divider)
            // Only the session whose id equals menuFor shows as selected; a null menuFor selects
            // none.
            val selected = menuFor == s.id
            // A long press opens this session's menu; dismissing it passes null to clear the
            // selection.
            SessionRow(
                session = s, currency = currency,
                selected = selected,
                onClick = { onOpen(s) },
                onLongClick = { onMenu(s) },
                onDismissMenu = { onMenu(null) },
                onDetails = { onDetails(s) }, onDelete = { onDelete(s) },
            )
        }
            } else {
                // Folded: a single row with the day's totals and an expand
                // chevron; the row is the tap target.
                val foldedMinHeight = FOLDED_ROW
                // The minimum height keeps the folded tap target at least FOLDED_ROW tall even
                // with short text.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = foldedMinHeight)
                        .clickable(role = Role.Button, onClick = onToggle)
                        .padding(horizontal = Space.gap),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight gives the text all remaining width, so the chevron stays at the
                    // end.
                    Text(
                        groupTotals(totals, currency),
                        modifier = Modifier.weight(1f),
                        color = colors.textSecondary,
                        maxLines = 2,
                        style = type.label,
                    )
                    // No description because the enclosing row already carries the button role.
                    Icon(
                        CarIcons.expandMore, contentDescription = null,
                        modifier = Modifier.size(CHEVRON),
                        tint = colors.textSecondary,
                    )
                }
            }
        }
    }
}
