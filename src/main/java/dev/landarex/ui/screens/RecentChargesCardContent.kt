package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.ui.Destination
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.IconTile
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.Space

// Card content for Battery & Charging: "Recent charges" — one row per finished session, a tap
// selecting that session and opening the Charging screen, and an "All charges" link in the header
// once there is any history.
@Composable
internal fun RecentChargesCard(
    charges: List<ChargingSession>,
    trips: TripsViewModel,
    navigator: Navigator,
    type: CarType,
    colors: CarColors,
) {
    BatteryCard {
        // Header row: icon tile, title, and the trailing "All charges" link.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = LocalCarDimens.current.touchTarget)
                .padding(start = Space.gutter, end = Space.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconTile(CarIcons.charging)
            Spacer(Modifier.width(Space.snug))
            // weight(1f) gives the title only the width left after the tile and link, so a long
            // title wraps to two lines and then ellipsizes rather than squeezing the link.
            Text(
                stringResource(R.string.s_battery_recent_charges),
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = type.titleSmall,
            )
            // The link appears only when there is history; an empty list gets its own open action
            // below instead.
            if (charges.isNotEmpty()) {
                HeaderLink(stringResource(R.string.s_battery_all_charges)) {
                    // Opens Charging without calling selectSession, so this path leaves the
                    // ViewModel's session selection as it was.
                    navigator.select(Destination.Charging)
                }
            }
        }
        // With no sessions, the placeholder opens the Charging screen with no session chosen.
        if (charges.isEmpty()) ChargesEmpty(onOpen = { navigator.select(Destination.Charging) })
        else {
            // Rows follow the list's order. Index 0 gets no divider, so hairlines sit only between
            // rows, never above the first or below the last.
            charges.forEachIndexed { i, session ->
                // Hairlines between rows, inset to the row text and stopping short of the trailing edge.
                if (i > 0) HorizontalDivider(
                    Modifier.padding(start = ROW_TEXT_START, end = Space.gutter),
                    color = colors.divider,
                    thickness = HAIRLINE,
                )
                // Selects the session on the shared ViewModel, then hops to the Charging screen.
                ChargeRow(
                    session = session,
                    onClick = {
                        trips.selectSession(session)
                        navigator.select(Destination.Charging)
                    },
                )
            }
        }
    }
}
