package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.tariff.TariffPeriod
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.RowDivider
import dev.landarex.ui.theme.CarDimens
import java.time.ZoneId

@Composable
private fun ColumnScope.TariffPeriodList(
    tariff: TariffUiState,
    zone: ZoneId,
    trips: TripsViewModel,
    dimens: CarDimens,
) {
    // An empty period list shows a placeholder message instead of an empty column.
    if (tariff.periods.isEmpty()) {
        Text(
            text = stringResource(R.string.s_tariff_no_periods),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(dimens.tightGap)) {
            // Dividers go only between rows, so three periods get two dividers.
            tariff.periods.forEachIndexed { index, period: TariffPeriod ->
                if (index > 0) RowDivider()
                // The delete callback is remembered per trips and period, so a row keeps the same
                // lambda across recompositions until either changes.
                PeriodRow(
                    period = period,
                    currency = tariff.currency,
                    zone = zone,
                    onDelete = remember(trips, period) {
                        {
                            // Deletion is keyed by the period's startMillis alone.
                            trips.deletePeriod(period.startMillis)
                        }
                    },
                )
            }
        }
    }
}
