package dev.landarex.ui.screens.trips

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.present.CapacityPresentation
import dev.landarex.ui.Destination
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsUi
import dev.landarex.ui.components.StatusChip
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons

/**
 * The header's status area: at most one attention chip (history access,
 * pack capacity or missing tariff, in that order), then the notice chip.
 * The history and notice chips open the explanation dialog; the capacity
 * and tariff chips navigate to the screen that deals with them.
 */
internal class StatusChipsSlot(
    private val access: HistoryAccess?,
    private val colors: CarColors,
    private val ui: TripsUi,
    private val navigator: Navigator,
    private val notice: String?,
    private val openState: MutableState<TripsExplanation?>,
) {
    /**
     * Renders at most two chips, an attention chip and then the notice chip, into the caller's
     * flow row.
     */
    @Composable
    operator fun invoke(scope: FlowRowScope) {
            val access = access
            // Priority order: history access hides the capacity and tariff chips, and capacity
            // hides the tariff chip.
            if (access != null) {
                 StatusChip(
                     stringResource(access.headline),
                     colors.warning,
                     CarIcons.attention,
                     { openState.value = TripsExplanation.HISTORY },
                 )
             } else if (ui.capacityNeedsAttention) {
                 StatusChip(
                     CapacityPresentation.headline(ui.capacity).said(),
                     colors.warning,
                     CarIcons.attention,
                     { navigator.push(Destination.PackCapacity) },
                 )
             } else if (ui.tariffNeedsAttention) {
                 StatusChip(
                     stringResource(R.string.s_trips_no_tariff_headline),
                     colors.warning,
                     CarIcons.cost,
                     { navigator.push(Destination.Tariffs) },
                 )
             }
             // The notice chip is independent of the attention chain, so both chips can show
             // together.
             val notice = notice
             if (notice != null) {
                 StatusChip(
                     notice,
                     colors.primaryBright,
                     CarIcons.info,
                     {
                         // A non-null explanation opens the dialog; its buttons set this back to
                         // null.
                         openState.value = TripsExplanation.NOTICE
                     },
                 )
             }
    }

}
