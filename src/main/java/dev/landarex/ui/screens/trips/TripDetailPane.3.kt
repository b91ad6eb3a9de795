package dev.landarex.ui.screens.trips

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.TripsText
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

// Column gap between the date row and the meta line stacked in the header.
private val HEADER_LINE_GAP = 2.dp

// Minimum width of the item in the header's actions menu.
private val MENU_WIDTH = 180.dp

// Shadow elevation of the header's actions menu.
private val MENU_ELEVATION = 8.dp

/**
 * Header row above the detail metrics: the formatted day, an optional "stop" pill when [stop]
 * is true, and a meta line of the time range, duration and source label. With [showBack] a back
 * action leads the row, otherwise a close action trails it; both call [onClose]. The more action
 * ([onMore]) opens the actions menu shown while [menuExpanded], which holds the delete item
 * ([onDelete]). The duration is omitted for a stop, so the line reads just the time span.
 */
@Composable
private fun DetailHeader(
    record: TripRecord,
    stop: Boolean,
    showBack: Boolean,
    menuExpanded: Boolean,
    onMore: () -> Unit,
    onDismissMenu: () -> Unit,
    onDelete: () -> Unit,
    onClose: () -> Unit,
) {
    val colours = LocalCarColors.current
    val dims = LocalCarDimens.current
    val type = LocalCarType.current
    val time = timeRangeText(record)
    // A stop passes no duration, and neither does a trip whose span is null, so the meta line then
    // has no duration part.
    val duration = if (stop) null
    else spanMillis(record)?.let { durationText(it.toLong()) }
    val meta = metaLine(time, duration, said(TripsText.tripSourceLabel(record.source)))
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (showBack) {
            IconAction(CarIcons.back, stringResource(R.string.s_back), onClose)
            Spacer(Modifier.width(Space.gap))
        }
        // The weight lets this column take the width left between the leading and trailing
        // actions, so long labels shrink here rather than pushing the buttons off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(HEADER_LINE_GAP),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Space.snug),
            ) {
                val dateLabel = dayLabel(record.startMillis)
                // With fill = false the date can shrink and ellipsize to leave room for the pill,
                // but it does not claim spare width, so the pill stays right next to the text.
                Text(
                    text = dateLabel,
                    color = colours.textPrimary,
                    style = type.title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // Tags the header as a parked stop rather than a drive.
                if (stop) ValuePill(
                    text = stringResource(R.string.s_trips_stop_label),
                    tint = colours.textSecondary,
                    trailingIcon = CarIcons.parking,
                )
            }
            // metaLine can return null. Skipping the Text then also drops the spacedBy gap, which
            // an empty line would still add under the date.
            if (meta != null) {
                Text(
                    text = meta,
                    color = colours.textSecondary,
                    style = type.bodyStrong,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.width(Space.gap))
        // The actions menu anchors at the more button via a Box, offset down so it
        // opens just under the trigger.
        Box {
            // The open state is passed as active so the trigger reflects whether its menu is
            // showing.
            IconAction(
                icon = CarIcons.more,
                contentDescription = stringResource(R.string.s_trips_detail_more),
                onClick = onMore,
                active = menuExpanded,
            )
            // Tonal elevation is zero so the container keeps surfaceElevated untinted. Depth comes
            // only from the shadow and the border.
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = onDismissMenu,
                offset = DpOffset(0.dp, Space.tight),
                shape = CarShapes.button,
                containerColor = colours.surfaceElevated,
                tonalElevation = 0.dp,
                shadowElevation = MENU_ELEVATION,
                border = BorderStroke(1.dp, colours.border),
            ) {
                // The label changes for a stop so the item names what will be deleted. Dismissing
                // the menu is left to onDismissMenu.
                DropdownMenuItem(
                    text = {
                        Text(
                            text = if (stop) stringResource(R.string.s_trips_delete_stop_action)
                            else stringResource(R.string.s_trips_delete_action),
                            style = type.body,
                            color = colours.danger,
                        )
                    },
                    onClick = onDelete,
                    // At least a touch target tall and the menu width wide.
                    modifier = Modifier
                        .heightIn(min = dims.touchTarget)
                        .widthIn(min = MENU_WIDTH),
                    leadingIcon = {
                        Icon(
                            imageVector = CarIcons.deleteTrip,
                            contentDescription = null,
                            tint = colours.danger,
                        )
                    },
                    contentPadding = PaddingValues(horizontal = Space.gutter),
                )
            }
        }
        // The close action trails only when there is no back action, so the header never shows two
        // controls that both call onClose.
        if (!showBack) {
            Spacer(Modifier.width(Space.gap))
            IconAction(CarIcons.close, stringResource(R.string.s_close), onClose)
        }
    }
}

/**
 * The hero number: a large [value] tinted with [color], with its [unit] beside it on the same
 * first baseline. A null value renders a muted em dash without the unit.
 */
@Composable
private fun HeroNumber(value: String?, unit: String, color: Color) {
    val colours = LocalCarColors.current
    val type = LocalCarType.current
    // Both children use alignBy(FirstBaseline), which overrides Top for them. This lines up the
    // display-size number and the smaller unit on a shared baseline.
    Row(verticalAlignment = Alignment.Top) {
        Text(
            text = value ?: "\u2014",
            color = if (value == null) colours.textMuted else color,
            style = type.display,
            maxLines = 1,
            modifier = Modifier.alignBy(FirstBaseline),
        )
        // The unit is left out for a missing value so the dash stands alone.
        if (value != null) {
            Spacer(Modifier.width(Space.tight))
            Text(
                text = unit,
                color = colours.textSecondary,
                style = type.bodyStrong,
                maxLines = 1,
                modifier = Modifier.alignBy(FirstBaseline),
            )
        }
    }
}
