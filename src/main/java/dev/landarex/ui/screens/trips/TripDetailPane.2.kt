package dev.landarex.ui.screens.trips

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripsText
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType

/**
 * A null value with loading false marks a stat as unobserved. Such a cell is shown only as a
 * lowercase chip, never in the grid.
 */
private data class GridCell(
    val label: String,
    val value: String?,
    val unit: String?,
    val loading: Boolean = false,
)

/**
 * hideAverageSpeed drops the average speed, max speed and charge level cells together. Dropped
 * cells do not appear as chips either.
 */
@Composable
private fun DetailGrid(
    record: TripRecord,
    maxSpeedKmh: Double?,
    isMaxSpeedLoading: Boolean,
    isChargeLoading: Boolean,
    hideAverageSpeed: Boolean,
    currency: String?,
    modifier: Modifier,
) {
    val car = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    val locale = sayer.locale
    val tempUnit = sayer.unitLabel(Measure.CELSIUS)
    val speedUnit = sayer.unitLabel(Measure.KMH)
    val tempRangeText = temperatureRange(record.outsideTempStartC, record.outsideTempEndC)
    val cells = buildList {
        // Snelheid- en laadniveau-cellen alleen als ze niet verborgen zijn.
        if (!hideAverageSpeed) {
            add(
                GridCell(
                    label = stringResource(R.string.s_detail_average_speed),
                    value = record.avgSpeedKmh
                        ?.takeIf { it > 0.0 }
                        ?.let { Units.number(it, Measure.KMH, locale) },
                    unit = speedUnit,
                ),
            )
            add(
                GridCell(
                    stringResource(R.string.s_detail_max_speed),
                    maxSpeedKmh?.let { Units.number(it, Measure.KMH, locale) },
                    speedUnit,
                    isMaxSpeedLoading && isChargeLoading,
                ),
            )
            add(
                GridCell(
                    stringResource(R.string.s_detail_charge_level),
                    socRangeText(record, false),
                    sayer.unitLabel(Measure.PERCENT),
                ),
            )
        }
        // Alleen een gemeten prijs wordt getoond.
        val costAvailable = TripsText.cost(record, currency).shown as? Shown.Reading
        // The cost cell has a value only when the cost result is a Shown.Reading. Any other result
        // leaves it null.
        add(
            GridCell(
                label = stringResource(R.string.s_trips_cost),
                value = saidOrNull(costAvailable?.value),
                unit = null,
            ),
        )
        // Buitentemperatuur en batterijtemp avg delen °C.
        add(GridCell(stringResource(R.string.s_trips_stat_outside), tempRangeText, tempUnit))
        // This value shares the Celsius unit label with the outside temperature cell.
        add(
            GridCell(
                stringResource(R.string.s_detail_battery_temp),
                record.batteryTempAvgC?.let { Units.number(it.toDouble(), Measure.CELSIUS, locale) },
                tempUnit,
            ),
        )
    }

    // Ongeobserveerde stats weglaten, behalve als ze nog laden.
    val displayCells = cells.filter { it.value != null || it.loading }
    // Labels van ontbrekende stats, in kleine letters.
    val missingChips = cells
        .filter { it.value == null && !it.loading }
        .map { it.label.lowercase(locale) }

    if (displayCells.isNotEmpty() || missingChips.isNotEmpty()) BydCard(
        modifier = modifier,
    ) {
        BoxWithConstraints(modifier = Modifier.padding(CARD_INSET)) {
            DetailGridBody(displayCells, missingChips, type, car)
        }
    }
}

private val CARD_INSET = PaddingValues(horizontal = 0.dp)
