/*
 * Renders the built-in System cards of the vehicle screen with Jetpack Compose. SystemCardContent
 * routes each VehicleCard to a card composable, except TYRES, which draws nothing here. Each card
 * reads values from board.readout and draws a row only when board.shows(field) is true. Values are
 * formatted through the Figures from rememberFigures, and each drawn row takes its divider flag
 * from one Dividers per card. Helpers turn raw codes into state words and muted colours, draw the
 * front and rear seat map on a Canvas, and map cards, panels and fields to their strings and
 * icons.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.poll.RainState
import dev.landarex.core.present.MotorSplit
import dev.landarex.core.present.OpenItem
import dev.landarex.core.present.OpenPanel
import dev.landarex.core.present.Opening
import dev.landarex.core.present.SeatOccupancy
import dev.landarex.core.present.Switch
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleCard
import dev.landarex.core.present.VehicleCues
import dev.landarex.core.present.VehicleField
import dev.landarex.core.present.VehicleReadout
import dev.landarex.core.present.Units
import dev.landarex.core.present.VehicleStatus
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Wording
import dev.landarex.ui.components.countingValue
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * One built-in System card per [VehicleCard], each drawing the fields its
 * [VehicleBoard] shows.
 */
/** Tinted-header colour of a card: energy stories use the energy colour, the rest the bright primary. */
@Composable
private fun VehicleCard.accent(): Color = when (this) {
    // All other cards fall to primaryBright, including MOTORS, CLIMATE, BODY, LIGHTS, SEATS,
    // DRIVING and TYRES.
    VehicleCard.BATTERY_NOW, VehicleCard.LIMITS, VehicleCard.HISTORY ->
        LocalCarColors.current.energy
    else -> LocalCarColors.current.primaryBright
}

/**
 * The battery card has an optional tile row followed by metric rows for SOH, HV voltage, motor
 * power, battery power, 12 V, and insulation. Each metric row has its own hint key and hint
 * string. Every row is gated by board.shows, so a board can show any subset of these rows.
 */
@Composable
private fun BatteryNowCard(board: VehicleBoard, hints: Hints, modifier: Modifier) {
    // Most values are looked up by string key through readout.get. Pack temperature, SOH, and
    // battery power in watts are read from typed properties instead.
    val readout = board.readout
    // A fresh Figures wraps rememberSayer() and does all number-plus-unit formatting for this
    // card.
    val f = rememberFigures()
    val colors = LocalCarColors.current
    SystemCard(
        title = stringResource(VehicleCard.BATTERY_NOW.titleRes()),
        icon = VehicleCard.BATTERY_NOW.icon(),
        modifier = modifier,
        color = VehicleCard.BATTERY_NOW.accent(),
    ) {
        // The tile row appears when either the state of charge or the battery temperature is
        // shown; the row decides which tiles to draw.
        if (board.shows(VehicleField.SOC) || board.shows(VehicleField.BATTERY_TEMP)) {
            // TileRow wraps whichever tiles pass their own shows check below. If only one of the
            // two fields is shown, only one tile is drawn.
            TileRow {
                if (board.shows(VehicleField.SOC)) {
                    VehicleTile(
                        icon = CarIcons.battery,
                        label = stringResource(R.string.s_vehicle_label_soc),
                        value = Units.socRounded(readout.get("soc")).counting()?.let {
                            f.whole(it.toDouble(), Measure.PERCENT)
                        },
                    )
                }
                // The pack temperature comes from the typed packTempC property, not a keyed
                // lookup, and is formatted as a whole number of °C.
                if (board.shows(VehicleField.BATTERY_TEMP)) {
                    VehicleTile(
                        icon = CarIcons.packTemp,
                        label = stringResource(R.string.s_vehicle_label_battery_temp),
                        value = readout.packTempC.counting()?.let { f.whole(it.toDouble(), Measure.CELSIUS) },
                    )
                }
            }
        }
        // One Dividers instance serves every metric row of this card. rows.next() is called only
        // inside a shown field's branch, so hidden fields never consume a divider flag.
        val rows = Dividers()
        // SOH is formatted as a whole percent after counting. A null reading gives a null value.
        if (board.shows(VehicleField.SOH)) {
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_soh),
                value = readout.sohPercent.counting()?.let {
                    f.whole(it, Measure.PERCENT)
                },
                hints = hints,
                hintKey = HINT_SOH,
                hintText = stringResource(R.string.s_vehicle_hint_soh),
                divider = rows.next(),
            )
        }
        // The HV voltage reading under key "hvVoltageV" is shown as a whole number of volts.
        if (board.shows(VehicleField.HV_VOLTAGE)) {
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_hv_voltage),
                value = readout.get("hvVoltageV").counting()?.let { f.whole(it, Measure.VOLT) },
                hints = hints,
                hintKey = HINT_HV,
                hintText = stringResource(R.string.s_vehicle_hint_hv_voltage),
                divider = rows.next(),
            )
        }
        // A negative reading is energy flowing into the pack (regen); it is
        // shown as regen in the energy colour.
        if (board.shows(VehicleField.MOTOR_POWER)) {
            // This row reads the key "batteryPowerKw", in kW, and passes it through counting
            // before any sign test.
            val motorKw = readout.get("batteryPowerKw").counting()
            // Regen is decided on the rounded value. For example, -0.4 kW rounds to 0 and is shown
            // as ordinary power, while -0.6 kW rounds to -1 and is shown as regen.
            val regen = motorKw != null && motorKw.roundToInt() < 0
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_motor_power),
                value = when {
                    motorKw == null -> null
                    // The regen string gets the absolute value, so -12.3 kW becomes the regen
                    // wording around "12 kW" rather than a negative number.
                    regen -> stringResource(
                        R.string.s_vehicle_value_regen,
                        f.whole(abs(motorKw), Measure.KW),
                    )
                    else -> f.whole(motorKw, Measure.KW)
                },
                valueColor = if (regen) colors.energy else colors.textPrimary,
                hints = hints,
                hintKey = HINT_MOTOR_POWER,
                hintText = stringResource(R.string.s_vehicle_hint_motor_power),
                divider = rows.next(),
            )
        }
        // This row differs from the motor-power row above: its reading comes from watts in
        // batteryPowerW, and VehicleCues decides the displayed magnitude, the decimal count, and
        // the sign.
        if (board.shows(VehicleField.BATTERY_POWER)) {
            // The reading is converted from watts to kW before counting, so -2500 W becomes -2.5.
            // A null reading stays null through both safe calls.
            val signedKw = readout.batteryPowerW?.div(1000.0).counting()
            // The cue carries the value, the decimals, and the negative flag used below. No cue is
            // built when the reading is missing.
            val cue = signedKw?.let { VehicleCues.INSTANCE.batteryPower(it) }
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_battery_power),
                value = cue?.let {
                    // The value is formatted with the decimals the cue picked, so the shown
                    // precision can vary with the size of the reading.
                    f.fixed(it.value, it.decimals, Measure.KW)
                },
                valueColor = if (cue != null && cue.negative) colors.energy else colors.textPrimary,
                hints = hints,
                hintKey = HINT_BATTERY_POWER,
                hintText = stringResource(R.string.s_vehicle_hint_power),
                divider = rows.next(),
            )
        }
        // The value text uses the counted reading with one decimal. The colour is computed by
        // auxVoltage(...).ink() from the raw, uncounted reading.
        if (board.shows(VehicleField.VOLTAGE_12V)) {
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_12v),
                value = readout.get("auxVoltageV").counting()?.let { f.fixed(it, 1, Measure.VOLT) },
                valueColor = VehicleCues.INSTANCE.auxVoltage(readout.get("auxVoltageV")).ink(),
                hints = hints,
                hintKey = HINT_12V,
                hintText = stringResource(
                    R.string.s_vehicle_hint_12v,
                    f.fixed(12.5, 1, Measure.VOLT),
                    f.fixed(14.7, 1, Measure.VOLT),
                ),
                divider = rows.next(),
            )
        }
        if (board.shows(VehicleField.INSULATION)) {
            // The reading in kΩ is divided by 1000 to get MΩ before counting. For example, 2500 kΩ
            // becomes 2.5 and is shown with one decimal through s_vehicle_value_mohm.
            val megohm = readout.get("insulationKohm")?.div(1000.0)
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_insulation),
                value = megohm.counting()?.let {
                    stringResource(R.string.s_vehicle_value_mohm, f.decimal(it, 1))
                },
                hints = hints,
                hintKey = HINT_INSULATION,
                hintText = stringResource(R.string.s_vehicle_hint_insulation),
                divider = rows.next(),
            )
        }
    }
}

/**
 * The limits card puts one hint on the card header. Its charge and discharge rows carry no hint of
 * their own, and only the cells row adds a per-row hint.
 */
@Composable
private fun LimitsCard(board: VehicleBoard, hints: Hints, modifier: Modifier) {
    val readout = board.readout
    // Formats the charge and discharge limits as whole kW, and the cell voltages with three
    // decimals.
    val f = rememberFigures()
    SystemCard(
        title = stringResource(VehicleCard.LIMITS.titleRes()),
        icon = VehicleCard.LIMITS.icon(),
        modifier = modifier,
        color = VehicleCard.LIMITS.accent(),
        hints = hints,
        hintKey = HINT_LIMITS,
        hintText = stringResource(R.string.s_vehicle_hint_limits),
    ) {
        // Each shown row takes its divider from this card's own Dividers, in drawing order.
        val rows = Dividers()
        // The maximum charge power under key "maxChargeKw" is counted and shown as a whole number
        // of kW.
        if (board.shows(VehicleField.MAX_CHARGE)) {
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_max_charge),
                value = readout.get("maxChargeKw").counting()?.let { f.whole(it, Measure.KW) },
                divider = rows.next(),
            )
        }
        // The maximum discharge power under key "maxDischargeKw" follows the same path as the
        // charge row above.
        if (board.shows(VehicleField.MAX_DISCHARGE)) {
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_max_discharge),
                value = readout.get("maxDischargeKw").counting()?.let { f.whole(it, Measure.KW) },
                divider = rows.next(),
            )
        }
        // The cell row shows the lowest and highest cell voltages and is not passed through
        // counting.
        if (board.shows(VehicleField.CELLS)) {
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_cells),
                value = readout.voltageCells.takeIf { it.isNotEmpty() }?.let {
                    stringResource(R.string.s_vehicle_cells_range, f.decimal(it.min(), 3), f.decimal(it.max(), 3))
                },
                hints = hints,
                hintKey = HINT_CELLS,
                hintText =
                    if (readout.usesEstimatedVoltages) {
                        // This branch is the hint used when the readout's cell voltages are
                        // estimated.
                        stringResource(R.string.s_vehicle_hint_cells_estimated)
                    } else {
                        // This branch is the hint used when the cell voltages are not estimated.
                        stringResource(R.string.s_vehicle_hint_cells)
                    },
                divider = rows.next(),
            )
        }
    }
}

/**
 * The history card shows lifetime figures. It has no hints of its own except on the average-SoC
 * sub-header.
 */
@Composable
private fun HistoryCard(board: VehicleBoard, hints: Hints, modifier: Modifier) {
    val readout = board.readout
    // Formats the odometer and lifetime energy as grouped numbers, the full cycles as plain
    // numbers, and the averages as whole percents.
    val f = rememberFigures()
    SystemCard(
        title = stringResource(VehicleCard.HISTORY.titleRes()),
        icon = VehicleCard.HISTORY.icon(),
        modifier = modifier,
        color = VehicleCard.HISTORY.accent(),
    ) {
        // Mileage, throughput, and full cycles draw their dividers from this sequence. The two
        // average rows set their dividers directly.
        val rows = Dividers()
        // The odometer reading is counted and then formatted with grouping in ODOMETER_KM units.
        if (board.shows(VehicleField.MILEAGE)) {
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_mileage),
                value = readout.get("odometer").counting()?.let { f.grouped(it, Measure.ODOMETER_KM) },
                divider = rows.next(),
            )
        }
        // Lifetime energy under key "lifetimeEnergyKwh" is counted and grouped as kWh.
        if (board.shows(VehicleField.ENERGY_THROUGHPUT)) {
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_throughput),
                value = readout.get("lifetimeEnergyKwh").counting()?.let { f.grouped(it, Measure.KWH) },
                divider = rows.next(),
            )
        }
        // Full cycles are shown only when the readout could compute them; with
        // no capacity reading the caption explains the empty value.
        val cycles = readout.fullCycles
        // The full-cycles row has no board.shows check, so it is drawn on every board and always
        // takes the next divider flag.
        MetricRow(
            label = stringResource(R.string.s_vehicle_label_full_cycles),
            value = cycles?.let { f.plain(it.cycles) },
            caption =
                when {
                    // With cycles computed, the caption states the total kWh and the capacity that
                    // produced the count.
                    cycles != null -> stringResource(
                        R.string.s_vehicle_caption_full_cycles,
                        f.grouped(cycles.totalKwh, Measure.KWH),
                        f.adaptive(cycles.capacityKwh),
                    )
                    // When capacity is present but cycles is still null, neither branch above
                    // applies and the row gets no caption at all.
                    readout.capacity == null ->
                        stringResource(R.string.s_vehicle_caption_full_cycles_empty)
                    else -> null
                },
            divider = rows.next(),
        )
        // The average block is a sub-header carrying the hint, followed by two rows that bypass
        // rows.next(). This leaves the card's divider sequence unchanged.
        if (board.shows(VehicleField.AVG_SOC)) {
            // The two averages are used as they are, without counting, and each may be null on its
            // own.
            val avg = readout.averageCharge
            // The hint for the average-SoC figures sits on this sub-header rather than on the rows
            // beneath it.
            SubHeader(
                title = stringResource(R.string.s_vehicle_avg_soc_header),
                hints = hints,
                hintKey = HINT_AVG_SOC,
                hintText = stringResource(R.string.s_vehicle_hint_avg_soc),
                caption = stringResource(R.string.s_vehicle_avg_soc_caption),
            )
            // The first row under the sub-header is forced to have no divider, so it sits directly
            // below the header text.
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_since_charge),
                value = avg.sinceChargePercent?.let { f.whole(it, Measure.PERCENT) },
                divider = false,
            )
            // This row omits divider and so takes MetricRow's default for that parameter.
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_all_time),
                value = avg.allTimePercent?.let { f.whole(it, Measure.PERCENT) },
            )
        }
    }
}

/**
 * The motors card lays out front and rear values side by side. Temperature rows get bars
 * underneath, followed by RPM, pedals, and the current-based power split.
 */
@Composable
private fun MotorsCard(board: VehicleBoard, hints: Hints, modifier: Modifier) {
    val readout = board.readout
    // Formats temperatures as whole °C, RPM as plain numbers, and the pedals and power split as
    // whole percents.
    val f = rememberFigures()
    // The card hint embeds VehicleCues' TEMP_FULL_SCALE_C, formatted as whole °C.
    SystemCard(
        title = stringResource(VehicleCard.MOTORS.titleRes()),
        icon = VehicleCard.MOTORS.icon(),
        modifier = modifier,
        color = VehicleCard.MOTORS.accent(),
        hints = hints,
        hintKey = HINT_MOTORS,
        hintText = stringResource(R.string.s_vehicle_hint_motors, f.whole(VehicleCues.INSTANCE.getTEMP_FULL_SCALE_C(), Measure.CELSIUS)),
    ) {
        // The pair rows and the pedals row share this card's divider sequence.
        val rows = Dividers()
        // The front and rear column header is drawn on every board, even if no pair row follows
        // it.
        PairHeader(stringResource(R.string.s_vehicle_label_front), stringResource(R.string.s_vehicle_label_rear))
        // Each entry pairs a field with its front and rear readout keys. Adding a temperature pair
        // here also adds its bar row, with no other change needed.
        listOf(
            VehicleField.MOTOR_TEMP to ("frontMotorTempC" to "rearMotorTempC"),
            VehicleField.INVERTER_TEMP to ("frontInverterTempC" to "rearInverterTempC"),
        ).forEach { (field, keys) ->
            if (!board.shows(field)) return@forEach
            // The raw readings are kept separately because the text uses the counted value while
            // the bars receive these raw values.
            val front = readout.get(keys.first)
            val rear = readout.get(keys.second)
            // The label comes from labelRes, so the text always matches the field being looped
            // over.
            PairRow(
                label = stringResource(field.labelRes()),
                first = front.counting()?.let { f.whole(it, Measure.CELSIUS) },
                second = rear.counting()?.let { f.whole(it, Measure.CELSIUS) },
                divider = rows.next(),
            )
            // The bars sit in the same fixed-width columns as the values above them.
            Row(
                Modifier.fillMaxWidth().padding(bottom = Space.snug),
                horizontalArrangement = Arrangement.spacedBy(Space.section),
                verticalAlignment = Alignment.Top,
            ) {
                // This weighted spacer fills the label column, which pushes both bars under the
                // two fixed PairColumnWidth value columns.
                Spacer(Modifier.weight(1f))
                // The front bar is drawn with the raw front reading.
                TempBar(front, Modifier.width(PairColumnWidth))
                // The rear bar takes the raw rear reading in the second fixed column.
                TempBar(rear, Modifier.width(PairColumnWidth))
            }
        }
        // RPM is not counted and is formatted plain. Each side is null when its key is missing.
        if (board.shows(VehicleField.MOTOR_RPM)) {
            PairRow(
                label = stringResource(R.string.s_vehicle_label_rpm),
                first = readout.get("frontMotorRpm")?.let { f.plain(it) },
                second = readout.get("rearMotorRpm")?.let { f.plain(it) },
                divider = rows.next(),
            )
        }
        // The pedal values are read raw, without counting.
        if (board.shows(VehicleField.PEDALS)) {
            // The accelerator position is read under the key "acceleratorPct".
            val accel = readout.get("acceleratorPct")
            // The brake pedal position is read under the key "brakePct".
            val brake = readout.get("brakePct")
            // A missing pedal shows this dash while the other pedal still shows its value.
            val dash = stringResource(R.string.s_dash)
            // Both pedal readings share one label and one value string.
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_pedals),
                value =
                    if (accel != null || brake != null) {
                        // This branch is taken when at least one pedal is present. For example,
                        // accelerator 35 with no brake reading shows 35 % alongside a dash.
                        stringResource(
                            R.string.s_vehicle_value_pair,
                            accel?.let { f.whole(it, Measure.PERCENT) } ?: dash,
                            brake?.let { f.whole(it, Measure.PERCENT) } ?: dash,
                        )
                    } else {
                        // With neither pedal reported, the row value is null.
                        null
                    },
                divider = rows.next(),
            )
        }
        // The split is computed from the front and rear motor currents, and its row does not check
        // board.shows(MOTOR_CURRENT). A null result draws nothing, Idle draws a row with empty
        // values, and Share draws percentages plus a bar.
        when (val split = VehicleStatus.motorSplit(readout.get("frontMotorCurrentA"), readout.get("rearMotorCurrentA"))) {
            // The Idle case keeps the row in place with both values null.
            MotorSplit.Idle -> {
                // This row still consumes a divider flag even though both of its values are null.
                PairRow(stringResource(R.string.s_vehicle_label_power_split), null, null, divider = rows.next())
            }
            is MotorSplit.Share -> {
                // The front and rear shares are converted to Double only for formatting as whole
                // percents.
                PairRow(
                    label = stringResource(R.string.s_vehicle_label_power_split),
                    first = f.whole(split.frontPercent.toDouble(), Measure.PERCENT),
                    second = f.whole(split.rearPercent.toDouble(), Measure.PERCENT),
                    divider = rows.next(),
                )
                // The bar is driven by frontPercent alone.
                SplitBar(percent = split.frontPercent, modifier = Modifier.padding(bottom = Space.snug))
            }
            // A null split adds no row and consumes no divider flag.
            null -> Unit
        }
    }
}

/** The System climate card: read-only climate readings. */
@Composable
private fun ClimateCard(board: VehicleBoard, hints: Hints, modifier: Modifier) {
    // The climate values come from this board's readout by key, and its code fields go through the
    // shared code-row helpers.
    val readout = board.readout
    // Formats the set temperature, the compressor power, and the fan code when that code is off
    // the ladder.
    val f = rememberFigures()
    SystemCard(
        title = stringResource(VehicleCard.CLIMATE.titleRes()),
        icon = VehicleCard.CLIMATE.icon(),
        modifier = modifier,
        color = VehicleCard.CLIMATE.accent(),
    ) {
        // The tile row is drawn when either the setpoint or the fan tile is shown.
        if (board.shows(VehicleField.SET_TEMP) || board.shows(VehicleField.FAN)) {
            TileRow {
                // The setpoint tile is drawn only when SET_TEMP is shown.
                if (board.shows(VehicleField.SET_TEMP)) {
                    // The tile's icon switches with VehicleStatus.climateAutomatic, and its value
                    // is the counted setpoint in whole °C.
                    VehicleTile(
                        icon = climateIcon(VehicleStatus.climateAutomatic(readout)),
                        label = stringResource(R.string.s_vehicle_label_set_temp),
                        value = readout.get("acSetpointC").counting()?.let { f.whole(it.toDouble(), Measure.CELSIUS) },
                    )
                }
                // The fan tile is drawn only when FAN is shown.
                if (board.shows(VehicleField.FAN)) {
                    // A missing code or one on the fan ladder is shown as a bare number;
                    // any other code is described through the code table.
                    val fanCode = readout.code("fanLevel")
                    // For example, code 3 shows "3" and a missing code shows a null value. Code 0
                    // or 9 is outside 1..7 and goes through f.code with the raw reading.
                    val onLadder = fanCode == null || fanCode in FAN_LEVELS
                    VehicleTile(
                        icon = CarIcons.fan,
                        label = stringResource(R.string.s_vehicle_label_fan),
                        value = if (onLadder) fanCode?.toString() else f.code("fanLevel", readout.get("fanLevel")),
                    )
                }
            }
        }
        // The climate rows below share one divider sequence, each drawn only when its field is
        // shown.
        val rows = Dividers()
        // Climate power is an on/off code and is therefore shown through CodeRow as a state word.
        if (board.shows(VehicleField.CLIMATE_ON)) {
            // Climate power is passed to CodeRow under the key "acPower".
            CodeRow(R.string.s_vehicle_label_climate, "acPower", readout, f, rows.next())
        }
        // The compressor row is drawn only when COMPRESSOR is shown.
        if (board.shows(VehicleField.COMPRESSOR)) {
            // Compressor power is counted and shown as whole watts, with its own hint.
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_compressor),
                value = readout.get("compressorW").counting()?.let { f.whole(it, Measure.WATT) },
                hints = hints,
                hintKey = HINT_COMPRESSOR,
                hintText = stringResource(R.string.s_vehicle_hint_compressor),
                divider = rows.next(),
            )
        }
        // The recirculation code is shown as code-table text through CodeMetricRow, not as an
        // on/off word.
        if (board.shows(VehicleField.AIR)) {
            CodeMetricRow(R.string.s_vehicle_label_air, "recirculation", readout, f, rows.next())
        }
        // The control-mode code under "acCtrlMode" is also shown as code-table text.
        if (board.shows(VehicleField.CLIMATE_MODE)) {
            CodeMetricRow(R.string.s_vehicle_label_ac_mode, "acCtrlMode", readout, f, rows.next())
        }
        // Front defrost is an on/off code shown as a state word.
        if (board.shows(VehicleField.DEFROST)) {
            CodeRow(R.string.s_vehicle_label_defrost, "frontDefrost", readout, f, rows.next())
        }
    }
}

/**
 * The body card takes no hints. All its open states derive from readout.body and the openings list
 * computed once here.
 */
@Composable
private fun BodyCard(board: VehicleBoard, modifier: Modifier) {
    val readout = board.readout
    // Formats the lock and lid codes, the sunroof percent, and the key-fob code in this card.
    val f = rememberFigures()
    // The card's colours come from the theme and mark unknown values as muted and open ones as
    // warnings.
    val colors = LocalCarColors.current
    // The body snapshot supplies the lock, doors, windows, sunroof percentage, and lids that the
    // rows below test.
    val body = readout.body
    // The open list is filtered per group below, for doors, windows, and the sunroof. The lids use
    // their own Opening values instead.
    val open = VehicleStatus.openings(body)
    SystemCard(
        title = stringResource(VehicleCard.BODY.titleRes()),
        icon = VehicleCard.BODY.icon(),
        modifier = modifier,
        color = VehicleCard.BODY.accent(),
    ) {
        // Each drawn body row takes its divider from this sequence in order.
        val rows = Dividers()
        // The lock row is drawn only when LOCK is shown.
        if (board.shows(VehicleField.LOCK)) {
            // A known lock state is shown as a word in the primary colour. An unknown state falls
            // back to the code text, muted.
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_lock),
                value = when (body.locked) {
                    // A true lock state is shown as the locked word.
                    true -> stringResource(R.string.s_vehicle_locked)
                    // A false lock state is shown as the unlocked word.
                    false -> stringResource(R.string.s_vehicle_unlocked)
                    // With no decided lock state, the row shows the code-table text for the raw
                    // "doorLockState" reading.
                    null -> f.code("doorLockState", readout.get("doorLockState"))
                },
                valueColor = if (body.locked == null) colors.textMuted else colors.textPrimary,
                divider = rows.next(),
            )
        }
        // The doors row is drawn only when DOORS is shown.
        if (board.shows(VehicleField.DOORS)) {
            // The doors are known when any door reports something other than UNKNOWN. The open
            // items are the openings whose panel is a door.
            GroupRow(
                R.string.s_vehicle_label_doors,
                body.doors.values.any { it != Opening.UNKNOWN },
                open.filter { it.panel.isDoor },
                rows.next(),
            )
        }
        // The windows row is drawn only when WINDOWS is shown.
        if (board.shows(VehicleField.WINDOWS)) {
            // The windows are known when any window percentage is non-null. Only side-window
            // panels count as open items.
            GroupRow(
                R.string.s_vehicle_label_windows,
                body.windowsPercent.values.any { it != null },
                open.filter { it.panel.isSideWindow },
                rows.next(),
            )
        }
        // The sunroof row is drawn only when SUNROOF is shown.
        if (board.shows(VehicleField.SUNROOF)) {
            // The open sunroof item, if any, comes from the same openings list and controls both
            // the value and the warning colour.
            val sunroof = open.firstOrNull { it.panel == OpenPanel.SUNROOF }
            // The sunroof shows an open percentage, the closed word, or nothing.
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_sunroof),
                value =
                    if (body.sunroofPercent != null) {
                        // A reported percentage with an open item shows the item's percent, and a
                        // null item percent is shown as 0 %.
                        if (sunroof != null) {
                            // The open percentage is formatted as a whole percent inside
                            // s_vehicle_value_open_percent.
                            stringResource(
                                R.string.s_vehicle_value_open_percent,
                                f.whole((sunroof.percent ?: 0).toDouble(), Measure.PERCENT),
                            )
                        } else {
                            // A reported percentage with no open sunroof item is shown as closed.
                            f.word(Wording.STATE_CLOSED)
                        }
                    } else {
                        // With no sunroof percentage at all, the value is null, whatever the
                        // openings list holds.
                        null
                    },
                valueColor = if (sunroof != null) colors.warning else colors.textPrimary,
                divider = rows.next(),
            )
        }
        // The hood row is drawn only when HOOD is shown.
        if (board.shows(VehicleField.HOOD)) {
            // Each lid row shows its raw code as text and is coloured by the body's Opening for
            // that lid.
            LidRow(R.string.s_vehicle_label_hood, "hood", body.hood, readout, f, rows.next())
        }
        // The front-trunk row is drawn only when FRONT_TRUNK is shown.
        if (board.shows(VehicleField.FRONT_TRUNK)) {
            // The front-trunk text comes from the "frontTrunkPosition" code, and its colour comes
            // from body.frontTrunk.
            LidRow(R.string.s_vehicle_label_front_trunk, "frontTrunkPosition", body.frontTrunk, readout, f, rows.next())
        }
        // The trunk row is drawn only when TRUNK is shown.
        if (board.shows(VehicleField.TRUNK)) {
            // The trunk text uses the "tailgatePosition" key, and its colour comes from
            // body.tailgate.
            LidRow(R.string.s_vehicle_label_trunk, "tailgatePosition", body.tailgate, readout, f, rows.next())
        }
        // The key-fob battery row is drawn only when KEY_BATTERY is shown.
        if (board.shows(VehicleField.KEY_BATTERY)) {
            // The key-fob battery is read as an integer code under "keyFobBattery".
            val keyCode = readout.code("keyFobBattery")
            // Any non-null code other than 0 counts as low, which drives both the warning colour
            // and the warning flag. A missing code is not low.
            val low = keyCode != null && keyCode != 0
            // The value is always code-table text. Only the colour and the warning flag depend on
            // low.
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_key_battery),
                value = f.code("keyFobBattery", readout.get("keyFobBattery")),
                valueColor = if (low) colors.warning else colors.textPrimary,
                divider = rows.next(),
                warning = low,
            )
        }
    }
}

/** Doors or windows as one line: the single open item, a count, or all closed when known. */
@Composable
private fun GroupRow(labelRes: Int, known: Boolean, items: List<OpenItem>, divider: Boolean) {
    // The colour depends only on whether any item is open: primary when none, warning otherwise.
    val colors = LocalCarColors.current
    // The row takes its label from labelRes and picks one of four value texts.
    MetricRow(
        label = stringResource(labelRes),
        value = when {
            // Exactly one open item is named by rowValue.
            items.size == 1 -> rowValue(items.first())
            // Several open items show a plural count. For example, three open windows give
            // q_vehicle_open_count with 3.
            items.size > 1 -> pluralStringResource(R.plurals.q_vehicle_open_count, items.size, items.size)
            // With nothing open and nothing known, the value is null rather than "all closed".
            !known -> null
            else -> stringResource(R.string.s_vehicle_value_all_closed)
        },
        valueColor = if (items.isEmpty()) colors.textPrimary else colors.warning,
        divider = divider,
    )
}

/**
 * This helper shows a lid's raw code as text, coloured by its Opening state.
 */
@Composable
private fun LidRow(labelRes: Int, key: String, opening: Opening, readout: VehicleReadout, f: Figures, divider: Boolean) {
    // The lid colours come from the theme palette.
    val colors = LocalCarColors.current
    // The row's value text comes straight from the code table for key.
    MetricRow(
        label = stringResource(labelRes),
        value = f.code(key, readout.get(key)),
        valueColor = when {
            // Open is tested first and takes the warning colour.
            opening.isOpen -> colors.warning
            // An UNKNOWN opening is muted. Every other closed state uses the primary colour.
            opening == Opening.UNKNOWN -> colors.textMuted
            else -> colors.textPrimary
        },
        divider = divider,
    )
}

/**
 * The lights card has no hints. Most rows are on/off codes drawn through CodeRow.
 */
@Composable
private fun LightsCard(board: VehicleBoard, modifier: Modifier) {
    val readout = board.readout
    // This Figures formats the light codes, the turn-signal text, and the ambient light level.
    val f = rememberFigures()
    SystemCard(
        title = stringResource(VehicleCard.LIGHTS.titleRes()),
        icon = VehicleCard.LIGHTS.icon(),
        modifier = modifier,
        color = VehicleCard.LIGHTS.accent(),
    ) {
        // All light rows share this card's divider sequence.
        val rows = Dividers()
        // The low-beam code is read under "lowBeam".
        if (board.shows(VehicleField.LOW_BEAM)) {
            CodeRow(R.string.s_vehicle_label_low_beam, "lowBeam", readout, f, rows.next())
        }
        // The high-beam code is read under "highBeam".
        if (board.shows(VehicleField.HIGH_BEAM)) {
            CodeRow(R.string.s_vehicle_label_high_beam, "highBeam", readout, f, rows.next())
        }
        // The daytime-running-light code is read under "drl".
        if (board.shows(VehicleField.DRL)) {
            CodeRow(R.string.s_vehicle_label_drl, "drl", readout, f, rows.next())
        }
        // The side-light code is read under "sideLights".
        if (board.shows(VehicleField.SIDE_LIGHTS)) {
            CodeRow(R.string.s_vehicle_label_side_lights, "sideLights", readout, f, rows.next())
        }
        // The turn-signal row shows a code with its own colouring.
        if (board.shows(VehicleField.TURN_SIGNALS)) {
            // Masks 2, 4 and 6 mean a signal is active.
            val mask = readout.code("turnSignalMask")
            // The text is the code-table text for the raw mask.
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_turn_signals),
                value = f.code("turnSignalMask", readout.get("turnSignalMask")),
                valueColor = codeInk("turnSignalMask", readout, activeInk(mask == 2 || mask == 4 || mask == 6)),
                divider = rows.next(),
            )
        }
        // The automatic-wiper setting under "rainSensingEnabled" is shown as an on/off word.
        if (board.shows(VehicleField.AUTO_WIPERS)) {
            CodeRow(R.string.s_vehicle_label_auto_wipers, "rainSensingEnabled", readout, f, rows.next())
        }
        // The rain row is drawn only when RAIN is shown.
        if (board.shows(VehicleField.RAIN)) {
            // The rain value is a word chosen from readout.rain.
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_rain),
                value = when (readout.rain) {
                    // DRY maps to the dry word.
                    RainState.DRY -> stringResource(R.string.s_vehicle_rain_dry)
                    // RAINING maps to the wet word.
                    RainState.RAINING -> stringResource(R.string.s_vehicle_rain_wet)
                    // An UNKNOWN rain state gives a null value.
                    RainState.UNKNOWN -> null
                },
                divider = rows.next(),
            )
        }
        // The ambient light level under "ambientLightLevel" is shown as code-table text.
        if (board.shows(VehicleField.OUTSIDE_LIGHT)) {
            CodeMetricRow(R.string.s_vehicle_label_outside_light, "ambientLightLevel", readout, f, rows.next())
        }
    }
}

/**
 * The driving card has three code rows, each shown as code-table text and muted when the code is
 * unknown.
 */
@Composable
private fun DrivingCard(board: VehicleBoard, modifier: Modifier) {
    val readout = board.readout
    // Formats the drive-mode, power-state, and powertrain codes as text.
    val f = rememberFigures()
    SystemCard(
        title = stringResource(VehicleCard.DRIVING.titleRes()),
        icon = VehicleCard.DRIVING.icon(),
        modifier = modifier,
        color = VehicleCard.DRIVING.accent(),
    ) {
        // The driving rows share this card's divider sequence.
        val rows = Dividers()
        // The drive mode is read under "driveMode".
        if (board.shows(VehicleField.DRIVE_MODE)) {
            CodeMetricRow(R.string.s_vehicle_label_drive_mode, "driveMode", readout, f, rows.next())
        }
        // The power state is read under "powerState".
        if (board.shows(VehicleField.POWER_STATE)) {
            CodeMetricRow(R.string.s_vehicle_label_power_state, "powerState", readout, f, rows.next())
        }
        // The powertrain row reads the key "workMode".
        if (board.shows(VehicleField.POWERTRAIN)) {
            CodeMetricRow(R.string.s_vehicle_label_powertrain, "workMode", readout, f, rows.next())
        }
    }
}

/** A raw code shown through [Figures.code], muted when the code is not known. */
@Composable
private fun CodeMetricRow(labelRes: Int, key: String, readout: VehicleReadout, f: Figures, divider: Boolean) {
    // The colour comes from codeInk with its default fallback, so a known code is drawn in the
    // primary colour.
    MetricRow(
        label = stringResource(labelRes),
        value = f.code(key, readout.get(key)),
        valueColor = codeInk(key, readout),
        divider = divider,
    )
}

/** An on/off code shown as a state word. */
@Composable
private fun CodeRow(labelRes: Int, key: String, readout: VehicleReadout, f: Figures, divider: Boolean) {
    // VehicleStatus.switchOf maps the key and its raw reading to ON, OFF, NOT_ON, or null.
    val state = VehicleStatus.switchOf(key, readout.get(key))
    // The row's label is resolved from labelRes.
    val label = stringResource(labelRes)
    // The shown word is chosen from the switch state.
    val value = when (state) {
        // ON shows the on word.
        Switch.ON -> f.word(Wording.STATE_ON)
        // OFF shows the off word.
        Switch.OFF -> f.word(Wording.STATE_OFF)
        // NOT_ON has its own word, separate from OFF.
        Switch.NOT_ON -> f.word(Wording.STATE_NOT_ON)
        // A null state with a reading present shows "not known". With no reading at all, the value
        // is null.
        null -> if (readout.get(key) != null) f.word(Wording.STATE_NOT_KNOWN) else null
    }
    // The colour is chosen from the same switch state.
    val ink = when (state) {
        // ON is drawn in the primary colour.
        Switch.ON -> activeInk(true)
        // OFF and NOT_ON share the secondary colour.
        Switch.OFF, Switch.NOT_ON -> activeInk(false)
        // A null state is muted, whether or not a reading exists.
        null -> LocalCarColors.current.textMuted
    }
    // All three pieces are passed to MetricRow together with the caller's divider flag.
    MetricRow(label = label, value = value, valueColor = ink, divider = divider)
}

/**
 * The seats card places the drawn map beside a text table, with a rear-seat summary line below.
 */
@Composable
private fun SeatsCard(board: VehicleBoard, modifier: Modifier) {
    val readout = board.readout
    // This Figures formats the occupied and total rear-seat counts.
    val f = rememberFigures()
    SystemCard(
        title = stringResource(VehicleCard.SEATS.titleRes()),
        icon = VehicleCard.SEATS.icon(),
        modifier = modifier,
        color = VehicleCard.SEATS.accent(),
    ) {
        // The seat map and table render when any front-seat field is shown;
        // the rear seats follow as one line.
        val seatCells = listOf(
            VehicleField.SEAT_OCCUPANCY,
            VehicleField.SEATBELTS,
            VehicleField.SEAT_HEATING,
            VehicleField.SEAT_VENTILATION,
        ).any { board.shows(it) }
        // The map and the table are drawn only when at least one of the four front-seat fields is
        // shown.
        if (seatCells) {
            // This row places the fixed-size seat map to the left of the table.
            Row(
                Modifier.padding(bottom = Space.snug),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Fixed size, so the map keeps its drawn aspect.
                SeatMap(
                    readout = readout,
                    modifier =
                        Modifier
                            .padding(top = Space.hair, end = Space.gap)
                            .size(width = 116.dp, height = 170.dp),
                )
                // The table takes the remaining width after the fixed 116 dp map and its end
                // padding.
                SeatTable(board, Modifier.weight(1f))
            }
        }
        // The rear-seat line is drawn only when REAR_SEATS is shown.
        if (board.shows(VehicleField.REAR_SEATS)) {
            // The rear-seat summary counts the reported seats.
            val occ = readout.rearSeatsReported
            // The rear-seat line shows how many reported seats are occupied.
            MetricRow(
                label = stringResource(R.string.s_vehicle_label_rear_seats),
                value = if (occ.isEmpty()) {
                    // With no rear seats reported, the line has no value.
                    null
                } else {
                    // For example, OCCUPIED, FREE and OCCUPIED give 2 of 3. Every entry counts
                    // toward the total, including UNKNOWN ones.
                    stringResource(
                        R.string.s_vehicle_value_rear_occupied,
                        f.plain(occ.count { it == SeatOccupancy.OCCUPIED }.toDouble()),
                        f.plain(occ.size.toDouble()),
                    )
                },
                divider = seatCells,
            )
        }
    }
}

/** A front seat on the map: its centre as a canvas x and the states drawn for it. */
private data class FrontSeat(
    val centerX: Float,
    val occupancy: SeatOccupancy,
    val heat: Int?,
    val vent: Int?,
)

/**
 * A seat drawn as a back rest above a cushion: filled and outlined when
 * occupied, outlined when free, dashed when unknown.
 */
private fun DrawScope.drawSeat(topLeft: Offset, size: Size, occupancy: SeatOccupancy, occupied: Color, muted: Color) {
    /**
     * The corner radius is 28 % of the seat width.
     */
    val corner = CornerRadius(size.width * 0.28f, size.width * 0.28f)
    /**
     * The cushion takes the bottom 24 % of the height. The back rest fills the rest, minus a 3 dp
     * gap.
     */
    val back = size.height * 0.24f
    /**
     * The cushion starts 6 % in from the left and is 88 % wide, which centres it under the back
     * rest.
     */
    val cushionTop = Offset(topLeft.x + size.width * 0.06f, topLeft.y + size.height - back)
    /**
     * The cushion is 88 % of the seat width and as tall as the bottom band.
     */
    val cushion = Size(size.width * 0.88f, back)
    /**
     * The occupancy picks one of three drawing styles.
     */
    when (occupancy) {
        // An occupied seat gets a translucent fill and a solid outline.
        SeatOccupancy.OCCUPIED -> {
            // The translucent fills are drawn before the outlines, so each outline sits on top of
            // its fill.
            drawRoundRect(
                occupied.copy(alpha = 0.26f),
                topLeft,
                Size(size.width, size.height - back - 3.dp.toPx()),
                corner,
            )
            // The cushion gets the same translucent fill as the back rest.
            drawRoundRect(occupied.copy(alpha = 0.26f), cushionTop, cushion, corner)
            // The back rest gets a 1.5 dp outline in the full occupied colour.
            drawRoundRect(occupied, topLeft, Size(size.width, size.height - back - 3.dp.toPx()), corner, style = Stroke(1.5.dp.toPx()))
            // The cushion's outline matches the back rest's.
            drawRoundRect(occupied, cushionTop, cushion, corner, style = Stroke(1.5.dp.toPx()))
        }
        // A free seat is drawn as outlines only.
        SeatOccupancy.FREE -> {
            // The muted colour is drawn at 60 % alpha, with the same 1.5 dp stroke as an occupied
            // seat.
            drawRoundRect(muted.copy(alpha = 0.6f), topLeft, Size(size.width, size.height - back - 3.dp.toPx()), corner, style = Stroke(1.5.dp.toPx()))
            // The cushion outline matches the back rest's.
            drawRoundRect(muted.copy(alpha = 0.6f), cushionTop, cushion, corner, style = Stroke(1.5.dp.toPx()))
        }
        // An unknown seat is drawn dashed.
        SeatOccupancy.UNKNOWN -> {
            // The dashes are 4 dp on and 4 dp off, on the same 1.5 dp stroke width.
            val dash = Stroke(
                1.5.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 4.dp.toPx())),
            )
            // The back rest outline is dashed.
            drawRoundRect(muted.copy(alpha = 0.6f), topLeft, Size(size.width, size.height - back - 3.dp.toPx()), corner, style = dash)
            // The cushion outline is dashed too.
            drawRoundRect(muted.copy(alpha = 0.6f), cushionTop, cushion, corner, style = dash)
        }
    }
}

/** Draws [painter] as a square of [side] pixels centred on [center], tinted with [tint]. */
private fun DrawScope.drawGlyph(painter: VectorPainter, center: Offset, side: Float, tint: Color) {
    // Translating to the square's top-left lets the painter draw from its origin and still land
    // centred on center.
    translate(center.x - side / 2f, center.y - side / 2f) {
        // The painter draws inside the translated scope.
        with(painter) {
            // SrcIn keeps the glyph's shape and alpha but replaces its colours with tint.
            draw(Size(side, side), colorFilter = ColorFilter.tint(tint, BlendMode.SrcIn))
        }
    }
}

/**
 * One row of the seat table: a driver and a passenger cell. A missing value
 * shows a dash.
 */
@Composable
private fun SeatCells(
    left: String?,
    right: String?,
    compact: Boolean = false,
    rule: Boolean = true,
    leftInk: Color = LocalCarColors.current.textPrimary,
    rightInk: Color = LocalCarColors.current.textPrimary,
) {
    // Colours come from the theme palette.
    val colors = LocalCarColors.current
    // The type styles come from LocalCarType.
    val type = LocalCarType.current
    // A null cell value is replaced by this dash text.
    val unknown = stringResource(R.string.s_dash)
    // The rule is drawn above the row, so the caller's first row passes rule = false to avoid a
    // line under nothing.
    if (rule) HorizontalDivider(thickness = 1.dp, color = colors.divider)
    // A compact row has a minimum height of 24 dp and no vertical padding. Other rows have a 40 dp
    // minimum and 6 dp of vertical padding.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = if (compact) 24.dp else 40.dp)
            .padding(vertical = if (compact) 0.dp else 6.dp),
        horizontalArrangement = Arrangement.spacedBy(Space.section),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The two cells have equal weight. A compact row uses the caption style in secondary
        // colour and ignores the inks, while other rows pass the ink and whether text was present
        // to valueInk.
        listOf(left to leftInk, right to rightInk).forEach { (text, ink) ->
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // A null value falls back to the dash text.
                val value = text ?: unknown
                // Long text wraps to at most two lines and then ends in an ellipsis.
                Text(
                    text = value,
                    style = if (compact) type.caption else type.label,
                    color = if (compact) colors.textSecondary else valueInk(ink, text != null),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Table only: one state sentence per front seat. The drawn map is separate. */
@Composable
private fun SeatTable(board: VehicleBoard, modifier: Modifier) {
    // The table's rows draw from this board's readout.
    val readout = board.readout
    // This Figures formats belt, heat, and vent codes that fall outside their fixed wordings.
    val f = rememberFigures()
    // The cells are stacked from the top of the column.
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The header row names the two columns. It is compact and drawn without a rule above it.
        SeatCells(stringResource(R.string.s_vehicle_seat_driver), stringResource(R.string.s_vehicle_seat_passenger), compact = true, rule = false)
        // The occupancy row is drawn only when SEAT_OCCUPANCY is shown.
        if (board.shows(VehicleField.SEAT_OCCUPANCY)) {
            // An UNKNOWN seat gives null text, which SeatCells shows as a dash.
            SeatCells(
                left = occupancyText(readout.seat("seatOccupancyFrontLeft")),
                right = occupancyText(readout.seat("seatOccupancyFrontRight")),
            )
        }
        // The seatbelt row is drawn only when SEATBELTS is shown.
        if (board.shows(VehicleField.SEATBELTS)) {
            // Belt text comes from beltText, and each belt's colour is muted when its code is
            // unknown.
            SeatCells(
                left = beltText(readout.code("driverBelt"), readout.get("driverBelt"), "driverBelt", f),
                right = beltText(readout.code("passengerBelt"), readout.get("passengerBelt"), "passengerBelt", f),
                leftInk = codeInk("driverBelt", readout),
                rightInk = codeInk("passengerBelt", readout),
            )
        }
        // The heating row is drawn only when SEAT_HEATING is shown.
        if (board.shows(VehicleField.SEAT_HEATING)) {
            // A level inside SEAT_LEVELS is drawn in the primary colour and anything else in
            // secondary. codeInk overrides both with muted when the code is unknown.
            SeatCells(
                left = levelText(readout.get("driverSeatHeatLevel"), R.string.s_vehicle_seat_heat_off, R.string.s_vehicle_seat_heat_level, "driverSeatHeatLevel", f),
                right = levelText(readout.get("passengerSeatHeatLevel"), R.string.s_vehicle_seat_heat_off, R.string.s_vehicle_seat_heat_level, "passengerSeatHeatLevel", f),
                leftInk = codeInk("driverSeatHeatLevel", readout, activeInk(readout.code("driverSeatHeatLevel")?.let { it in VehicleStatus.SEAT_LEVELS } == true)),
                rightInk = codeInk("passengerSeatHeatLevel", readout, activeInk(readout.code("passengerSeatHeatLevel")?.let { it in VehicleStatus.SEAT_LEVELS } == true)),
            )
        }
        // The ventilation row is drawn only when SEAT_VENTILATION is shown.
        if (board.shows(VehicleField.SEAT_VENTILATION)) {
            // Ventilation follows the same text and colour rules as heating, with the vent strings
            // and keys.
            SeatCells(
                left = levelText(readout.get("driverSeatVentLevel"), R.string.s_vehicle_seat_vent_off, R.string.s_vehicle_seat_vent_level, "driverSeatVentLevel", f),
                right = levelText(readout.get("passengerSeatVentLevel"), R.string.s_vehicle_seat_vent_off, R.string.s_vehicle_seat_vent_level, "passengerSeatVentLevel", f),
                leftInk = codeInk("driverSeatVentLevel", readout, activeInk(readout.code("driverSeatVentLevel")?.let { it in VehicleStatus.SEAT_LEVELS } == true)),
                rightInk = codeInk("passengerSeatVentLevel", readout, activeInk(readout.code("passengerSeatVentLevel")?.let { it in VehicleStatus.SEAT_LEVELS } == true)),
            )
        }
    }
}

/** Top-down seat map: front seats with heat or vent marks, rear seats below. */
@Composable
private fun SeatMap(readout: VehicleReadout, modifier: Modifier) {
    // The map's colours come from the theme palette.
    val colors = LocalCarColors.current
    // The heat glyph painter is remembered across recompositions.
    val heat = rememberVectorPainter(CarIcons.heat)
    // The vent glyph uses the fan icon.
    val vent = rememberVectorPainter(CarIcons.fan)
    // Occupied seats are drawn in the secondary text colour.
    val seatInk = colors.textSecondary
    // Glyphs and heat dots are drawn in the primary text colour.
    val glyphInk = colors.textPrimary
    // All positions below are fractions of the canvas size, so the drawing scales with the
    // modifier's size.
    Canvas(modifier) {
        // The map background's corner radius is 22 % of the width.
        val corner = size.width * 0.22f
        // The background and its border share this corner radius.
        val cardRadius = CornerRadius(corner, corner)
        // The elevated-surface background fills the whole canvas.
        drawRoundRect(colors.surfaceElevated, cornerRadius = cardRadius)
        // A 1 dp border is drawn around the background.
        drawRoundRect(colors.border, cornerRadius = cardRadius, style = Stroke(width = 1.dp.toPx()))
        // At the caller's fixed 116 × 170 dp, each front seat is about 39 × 53 dp.
        val seatWidth = size.width * 0.34f
        // The front seats are 31 % of the canvas height.
        val seatHeight = size.height * 0.31f
        // The front seats start 19 % down, below the wheel circle.
        val seatTop = size.height * 0.19f
        // The steering-wheel mark uses secondary text at 70 % alpha.
        val mark = colors.textSecondary.copy(alpha = 0.7f)
        // The driver seat is centred at 29 % of the width and the passenger seat at 71 %, which
        // mirrors them about the middle.
        val driverX = size.width * 0.29f
        // The steering wheel in front of the driver seat.
        drawCircle(mark, radius = size.width * 0.085f, center = Offset(driverX, 0.1f * size.height), style = Stroke(2.dp.toPx()))
        // Each front seat carries its centre, occupancy, and heat and vent codes.
        listOf(
            FrontSeat(driverX, readout.seat("seatOccupancyFrontLeft"), readout.code("driverSeatHeatLevel"), readout.code("driverSeatVentLevel")),
            FrontSeat(size.width * 0.71f, readout.seat("seatOccupancyFrontRight"), readout.code("passengerSeatHeatLevel"), readout.code("passengerSeatVentLevel")),
        ).forEach { seat ->
            val left = seat.centerX - seatWidth / 2f
            // The seat is drawn from its left edge at the fixed seat top.
            drawSeat(Offset(left, seatTop), Size(seatWidth, seatHeight), seat.occupancy, seatInk, colors.textMuted)
            // The glyph is 16 dp square and centred 38 % down the seat.
            val icon = 16.dp.toPx()
            // The glyph sits on the seat's centre line.
            val iconCenter = Offset(seat.centerX, seatTop + seatHeight * 0.38f)
            // Heat wins: the vent glyph below is drawn only when the heat code is missing or
            // outside SEAT_LEVELS.
            if (seat.heat != null && VehicleStatus.SEAT_LEVELS.contains(seat.heat)) {
                drawGlyph(heat, iconCenter, icon, glyphInk)
                // One dot per heat level under the glyph.
                val bars = seat.heat ?: 0
                // The dots have a 1.6 dp radius.
                val radius = 1.6.dp.toPx()
                // Adjacent dots are 5 dp apart.
                val gap = 5.dp.toPx()
                // The dot row sits 0.75 of the icon size, 12 dp, below the glyph centre.
                val centerY = iconCenter.y + icon * 0.75f
                // The start is shifted left by half the row's span. For example, three dots land
                // at centre - 5 dp, centre, and centre + 5 dp.
                val startX = seat.centerX - gap * (bars - 1) / 2f
                // One dot is drawn per heat level.
                repeat(bars) { index -> drawCircle(glyphInk, radius, Offset(startX + index * gap, centerY)) }
            } else if (seat.vent != null && VehicleStatus.SEAT_LEVELS.contains(seat.vent)) {
                // The vent glyph is drawn without level dots.
                drawGlyph(vent, iconCenter, icon, glyphInk)
            }
        }
        // The rear seats start 63 % down the canvas.
        val rearTop = size.height * 0.63f
        // Each rear seat is 25 % of the width.
        val rearWidth = size.width * 0.25f
        // Rear seats are 27 % of the height.
        val rearHeight = size.height * 0.27f
        // The seat centres step 22 % of the width per index starting at 28 %. With three keys that
        // gives 28 %, 50 % and 72 %.
        VehicleReadout.REAR_SEATS.forEachIndexed { index, key ->
            drawSeat(Offset(size.width * (0.28f + index * 0.22f) - rearWidth / 2f, rearTop), Size(rearWidth, rearHeight), readout.seat(key), seatInk, colors.textMuted)
        }
    }
}

/** Renders the System card for [card]. */
@Composable
fun SystemCardContent(card: VehicleCard, board: VehicleBoard, hints: Hints, modifier: Modifier) {
    // The when is exhaustive over VehicleCard, so a new card value needs a branch here. Only the
    // first five cards receive hints.
    when (card) {
        // BATTERY_NOW routes to its card with hints.
        VehicleCard.BATTERY_NOW -> BatteryNowCard(board, hints, modifier)
        // LIMITS routes to its card with hints.
        VehicleCard.LIMITS -> LimitsCard(board, hints, modifier)
        // HISTORY routes to its card with hints.
        VehicleCard.HISTORY -> HistoryCard(board, hints, modifier)
        // MOTORS routes to its card with hints.
        VehicleCard.MOTORS -> MotorsCard(board, hints, modifier)
        // CLIMATE routes to its card with hints.
        VehicleCard.CLIMATE -> ClimateCard(board, hints, modifier)
        // TYRES draws nothing through this function.
        VehicleCard.TYRES -> Unit
        // BODY takes no hints.
        VehicleCard.BODY -> BodyCard(board, modifier)
        // LIGHTS takes no hints.
        VehicleCard.LIGHTS -> LightsCard(board, modifier)
        // SEATS takes no hints.
        VehicleCard.SEATS -> SeatsCard(board, modifier)
        // DRIVING takes no hints.
        VehicleCard.DRIVING -> DrivingCard(board, modifier)
    }
}

/**
 * Active values use the primary text colour and inactive ones secondary. codeInk can still replace
 * either with muted.
 */
@Composable
private fun activeInk(active: Boolean): Color =
    if (active) LocalCarColors.current.textPrimary else LocalCarColors.current.textSecondary

/** [fallback] for a known code, muted for one the car reported but that is not known. */
@Composable
private fun codeInk(key: String, readout: VehicleReadout, fallback: Color = LocalCarColors.current.textPrimary): Color =
    if (!VehicleStatus.codeKnown(key, readout.get(key))) LocalCarColors.current.textMuted else fallback

/**
 * Belt code 1 maps to "on" and 0 to "off". Any other code, including a missing one, goes to f.code
 * with the raw value.
 */
@Composable
private fun beltText(code: Int?, raw: Double?, key: String, f: Figures): String? = when (code) {
    // Code 1 shows the belt-on wording.
    1 -> stringResource(R.string.s_vehicle_seat_belt_on)
    // Code 0 shows the belt-off wording.
    0 -> stringResource(R.string.s_vehicle_seat_belt_off)
    else -> f.code(key, raw)
}

/** Off at 0, a level inside the seat levels, otherwise the raw code. */
@Composable
private fun levelText(raw: Double?, offRes: Int, levelRes: Int, key: String, f: Figures): String? {
    // A missing reading gives null, which SeatCells shows as a dash.
    if (raw == null) return null
    // The raw value is truncated, so 2.7 becomes level 2.
    val level = raw.toInt()
    // The level is matched in a fixed order of checks.
    return when {
        // Zero is tested before the level range, so it shows the off string even if SEAT_LEVELS
        // contained 0.
        level == 0 -> stringResource(offRes)
        // A level inside SEAT_LEVELS fills levelRes with the level number.
        level in VehicleStatus.SEAT_LEVELS -> stringResource(levelRes, level)
        else -> f.code(key, raw)
    }
}

/**
 * Maps a seat's occupancy to its table text.
 */
@Composable
private fun occupancyText(occupancy: SeatOccupancy): String? = when (occupancy) {
    // An occupied seat shows the occupied word.
    SeatOccupancy.OCCUPIED -> stringResource(R.string.s_vehicle_seat_occupied)
    // A free seat shows the free word.
    SeatOccupancy.FREE -> stringResource(R.string.s_vehicle_seat_free)
    // Unknown occupancy is null, shown as a dash in the table.
    SeatOccupancy.UNKNOWN -> null
}

/** The one-line text for a single open door or window. */
@Composable
private fun rowValue(item: OpenItem): String {
    // A missing percent becomes an empty string, so the window strings still receive an argument.
    val percent = item.percent?.let { rememberFigures().whole(it.toDouble(), Measure.PERCENT) } ?: ""
    // The text is chosen by panel.
    return when (item.panel) {
        // Door strings take no percent argument.
        OpenPanel.DOOR_FL -> stringResource(R.string.s_vehicle_value_door_open_fl)
        // This is the front-right door.
        OpenPanel.DOOR_FR -> stringResource(R.string.s_vehicle_value_door_open_fr)
        // This is the rear-left door.
        OpenPanel.DOOR_RL -> stringResource(R.string.s_vehicle_value_door_open_rl)
        // This is the rear-right door.
        OpenPanel.DOOR_RR -> stringResource(R.string.s_vehicle_value_door_open_rr)
        // Window strings take the formatted percent, or the empty string.
        OpenPanel.WINDOW_FL -> stringResource(R.string.s_vehicle_value_window_open_fl, percent)
        // This is the front-right window.
        OpenPanel.WINDOW_FR -> stringResource(R.string.s_vehicle_value_window_open_fr, percent)
        // This is the rear-left window.
        OpenPanel.WINDOW_RL -> stringResource(R.string.s_vehicle_value_window_open_rl, percent)
        // This is the rear-right window.
        OpenPanel.WINDOW_RR -> stringResource(R.string.s_vehicle_value_window_open_rr, percent)
        else -> item.label()
    }
}

@Composable
fun OpenItem.label(): String {
    // The item name comes from the panel's string.
    val name = stringResource(panel.itemRes())
    // Without a percent, only the panel name is returned.
    val value = percent ?: return name
    // With a percent, the name and a whole percent are combined. For example, a sunroof at 40
    // gives the item string with 40 %.
    return stringResource(R.string.s_vehicle_item_percent, name, rememberFigures().whole(value.toDouble(), Measure.PERCENT))
}

/**
 * Each call builds a new Figures around the remembered sayer.
 */
@Composable
fun rememberFigures(): Figures = Figures(rememberSayer())

/**
 * A null value stays null. A non-null value is handed to countingValue.
 */
@Composable
fun Double?.counting(): Double? = this?.let { countingValue(it) }

/**
 * The automatic climate icon is used when climate is automatic, and the plain climate icon
 * otherwise.
 */
fun climateIcon(auto: Boolean): ImageVector = if (auto) CarIcons.climateAuto else CarIcons.climate

/**
 * There is exactly one title string per card, with no fallback.
 */
fun VehicleCard.titleRes(): Int = when (this) {
    // The battery-now card's title.
    VehicleCard.BATTERY_NOW -> R.string.s_vehicle_card_battery_now
    // The limits card's title.
    VehicleCard.LIMITS -> R.string.s_vehicle_card_limits
    // The history card's title.
    VehicleCard.HISTORY -> R.string.s_vehicle_card_history
    // The motors card's title.
    VehicleCard.MOTORS -> R.string.s_vehicle_card_motors
    // The climate card's title.
    VehicleCard.CLIMATE -> R.string.s_vehicle_card_climate
    // The TYRES title is listed even though SystemCardContent draws nothing for TYRES.
    VehicleCard.TYRES -> R.string.s_vehicle_card_tyres
    // The body card's title.
    VehicleCard.BODY -> R.string.s_vehicle_card_body
    // The lights card's title.
    VehicleCard.LIGHTS -> R.string.s_vehicle_card_lights
    // The seats card's title.
    VehicleCard.SEATS -> R.string.s_vehicle_card_seats
    // The driving card's title.
    VehicleCard.DRIVING -> R.string.s_vehicle_card_driving
}

/**
 * There is one header icon per card, also exhaustive over VehicleCard.
 */
fun VehicleCard.icon(): ImageVector = when (this) {
    // The battery card reuses the same battery icon as its SoC tile.
    VehicleCard.BATTERY_NOW -> CarIcons.battery
    // The limits card's icon.
    VehicleCard.LIMITS -> CarIcons.limits
    // The history card uses the lifetime icon.
    VehicleCard.HISTORY -> CarIcons.lifetime
    // The motors card's icon.
    VehicleCard.MOTORS -> CarIcons.motors
    // The climate card uses the cooling icon.
    VehicleCard.CLIMATE -> CarIcons.cooling
    // The tyre card's icon.
    VehicleCard.TYRES -> CarIcons.tyre
    // The body card uses the vehicle icon.
    VehicleCard.BODY -> CarIcons.vehicle
    // The lights card uses the headlight icon.
    VehicleCard.LIGHTS -> CarIcons.headlight
    // The seats card's icon.
    VehicleCard.SEATS -> CarIcons.seat
    // The driving card uses the gauge icon.
    VehicleCard.DRIVING -> CarIcons.gauge
}

/**
 * This maps each panel to its name, which OpenItem.label uses when rowValue has no panel-specific
 * wording.
 */
fun OpenPanel.itemRes(): Int = when (this) {
    // These are the door names.
    OpenPanel.DOOR_FL -> R.string.s_vehicle_item_door_fl
    // This is the front-right door.
    OpenPanel.DOOR_FR -> R.string.s_vehicle_item_door_fr
    // This is the rear-left door.
    OpenPanel.DOOR_RL -> R.string.s_vehicle_item_door_rl
    // This is the rear-right door.
    OpenPanel.DOOR_RR -> R.string.s_vehicle_item_door_rr
    // The hood, front trunk, and trunk are reached only through label(), because rowValue has no
    // branch for them.
    OpenPanel.HOOD -> R.string.s_vehicle_item_hood
    // This is the front trunk.
    OpenPanel.FRONT_TRUNK -> R.string.s_vehicle_item_front_trunk
    // This is the trunk.
    OpenPanel.TRUNK -> R.string.s_vehicle_item_trunk
    // These are the window names.
    OpenPanel.WINDOW_FL -> R.string.s_vehicle_item_window_fl
    // This is the front-right window.
    OpenPanel.WINDOW_FR -> R.string.s_vehicle_item_window_fr
    // This is the rear-left window.
    OpenPanel.WINDOW_RL -> R.string.s_vehicle_item_window_rl
    // This is the rear-right window.
    OpenPanel.WINDOW_RR -> R.string.s_vehicle_item_window_rr
    // The sunroof also goes through label().
    OpenPanel.SUNROOF -> R.string.s_vehicle_item_sunroof
}

/**
 * This mapping is exhaustive over VehicleField. The motors card uses it for its loop rows.
 */
fun VehicleField.labelRes(): Int = when (this) {
    // These are the battery-card fields.
    VehicleField.SOC -> R.string.s_vehicle_label_soc
    // This is state of health.
    VehicleField.SOH -> R.string.s_vehicle_label_soh
    // This is battery temperature.
    VehicleField.BATTERY_TEMP -> R.string.s_vehicle_label_battery_temp
    // This is HV voltage.
    VehicleField.HV_VOLTAGE -> R.string.s_vehicle_label_hv_voltage
    // This is motor power.
    VehicleField.MOTOR_POWER -> R.string.s_vehicle_label_motor_power
    // This is battery power.
    VehicleField.BATTERY_POWER -> R.string.s_vehicle_label_battery_power
    // This is the 12 V reading.
    VehicleField.VOLTAGE_12V -> R.string.s_vehicle_label_12v
    // This is insulation.
    VehicleField.INSULATION -> R.string.s_vehicle_label_insulation
    // These are the limits fields.
    VehicleField.MAX_CHARGE -> R.string.s_vehicle_label_max_charge
    // This is maximum discharge.
    VehicleField.MAX_DISCHARGE -> R.string.s_vehicle_label_max_discharge
    // This is cells.
    VehicleField.CELLS -> R.string.s_vehicle_label_cells
    // These are the history fields.
    VehicleField.MILEAGE -> R.string.s_vehicle_label_mileage
    // This is energy throughput.
    VehicleField.ENERGY_THROUGHPUT -> R.string.s_vehicle_label_throughput
    // AVG_SOC maps to the sub-header title rather than a row label.
    VehicleField.AVG_SOC -> R.string.s_vehicle_avg_soc_header
    // MOTOR_TEMP and INVERTER_TEMP supply the labels for the motors card's pair rows.
    VehicleField.MOTOR_TEMP -> R.string.s_vehicle_label_motor_temp
    // This is inverter temperature.
    VehicleField.INVERTER_TEMP -> R.string.s_vehicle_label_inverter_temp
    // This is RPM.
    VehicleField.MOTOR_RPM -> R.string.s_vehicle_label_rpm
    // This is pedals.
    VehicleField.PEDALS -> R.string.s_vehicle_label_pedals
    // MOTOR_CURRENT shares its label with the power-split row.
    VehicleField.MOTOR_CURRENT -> R.string.s_vehicle_label_power_split
    // CABIN_TEMPS maps to the cabin/outside string.
    VehicleField.CABIN_TEMPS -> R.string.s_vehicle_cabin_outside
    // These are the climate fields.
    VehicleField.CLIMATE_ON -> R.string.s_vehicle_label_climate
    // This is set temperature.
    VehicleField.SET_TEMP -> R.string.s_vehicle_label_set_temp
    // This is fan.
    VehicleField.FAN -> R.string.s_vehicle_label_fan
    // This is compressor.
    VehicleField.COMPRESSOR -> R.string.s_vehicle_label_compressor
    // This is air.
    VehicleField.AIR -> R.string.s_vehicle_label_air
    // This is AC mode.
    VehicleField.CLIMATE_MODE -> R.string.s_vehicle_label_ac_mode
    // This is defrost.
    VehicleField.DEFROST -> R.string.s_vehicle_label_defrost
    // Both tyre fields share the tyre card's title string.
    VehicleField.TYRE_PRESSURE, VehicleField.TYRE_TEMP -> R.string.s_vehicle_card_tyres
    // These are the body fields.
    VehicleField.LOCK -> R.string.s_vehicle_label_lock
    // This is doors.
    VehicleField.DOORS -> R.string.s_vehicle_label_doors
    // This is windows.
    VehicleField.WINDOWS -> R.string.s_vehicle_label_windows
    // This is sunroof.
    VehicleField.SUNROOF -> R.string.s_vehicle_label_sunroof
    // This is hood.
    VehicleField.HOOD -> R.string.s_vehicle_label_hood
    // This is front trunk.
    VehicleField.FRONT_TRUNK -> R.string.s_vehicle_label_front_trunk
    // This is trunk.
    VehicleField.TRUNK -> R.string.s_vehicle_label_trunk
    // This is key battery.
    VehicleField.KEY_BATTERY -> R.string.s_vehicle_label_key_battery
    // These are the lights fields.
    VehicleField.LOW_BEAM -> R.string.s_vehicle_label_low_beam
    // This is high beam.
    VehicleField.HIGH_BEAM -> R.string.s_vehicle_label_high_beam
    // This is daytime running lights.
    VehicleField.DRL -> R.string.s_vehicle_label_drl
    // This is side lights.
    VehicleField.SIDE_LIGHTS -> R.string.s_vehicle_label_side_lights
    // This is turn signals.
    VehicleField.TURN_SIGNALS -> R.string.s_vehicle_label_turn_signals
    // This is auto wipers.
    VehicleField.AUTO_WIPERS -> R.string.s_vehicle_label_auto_wipers
    // This is rain.
    VehicleField.RAIN -> R.string.s_vehicle_label_rain
    // This is outside light.
    VehicleField.OUTSIDE_LIGHT -> R.string.s_vehicle_label_outside_light
    // These are the seat fields.
    VehicleField.SEAT_OCCUPANCY -> R.string.s_vehicle_label_seat_occupancy
    // This is seatbelts.
    VehicleField.SEATBELTS -> R.string.s_vehicle_label_belts
    // This is seat heating.
    VehicleField.SEAT_HEATING -> R.string.s_vehicle_label_seat_heating
    // This is seat ventilation.
    VehicleField.SEAT_VENTILATION -> R.string.s_vehicle_label_seat_ventilation
    // This is rear seats.
    VehicleField.REAR_SEATS -> R.string.s_vehicle_label_rear_seats
    // GEAR and SPEED map to their own strings, not to label-style ones.
    VehicleField.GEAR -> R.string.s_vehicle_gear
    // This is speed.
    VehicleField.SPEED -> R.string.s_vehicle_speed
    // These are the driving fields.
    VehicleField.DRIVE_MODE -> R.string.s_vehicle_label_drive_mode
    // This is power state.
    VehicleField.POWER_STATE -> R.string.s_vehicle_label_power_state
    // This is powertrain.
    VehicleField.POWERTRAIN -> R.string.s_vehicle_label_powertrain
}

/**
 * This is an inclusive range. Fan codes 1 through 7 are shown as bare numbers, and 0 or anything
 * above 7 goes through the code table.
 */
private val FAN_LEVELS = 1..7
/**
 * Hint keys are passed as hintKey next to their hint strings.
 */
private const val HINT_CELLS = "cells"
/**
 * This hint key is used on the average-SoC sub-header.
 */
private const val HINT_AVG_SOC = "avgSoc"
/**
 * This hint key is used on the 12 V row.
 */
private const val HINT_12V = "voltage12v"
/**
 * This hint key is used on the insulation row.
 */
private const val HINT_INSULATION = "insulation"
/**
 * This hint key is used on the SOH row.
 */
private const val HINT_SOH = "soh"
/**
 * This hint key is used on the HV voltage row.
 */
private const val HINT_HV = "hvVoltage"
/**
 * This hint key is used on the battery-power row.
 */
private const val HINT_BATTERY_POWER = "batteryPower"
/**
 * This hint key is used on the motor-power row.
 */
private const val HINT_MOTOR_POWER = "motorPower"
/**
 * This is the limits card's header hint key.
 */
private const val HINT_LIMITS = "limits"
/**
 * This is the motors card's header hint key.
 */
private const val HINT_MOTORS = "motors"
/**
 * This hint key is used on the compressor row.
 */
private const val HINT_COMPRESSOR = "compressor"
/**
 * This is the only public hint key in the file.
 */
const val HINT_TYRES = "tyres"
