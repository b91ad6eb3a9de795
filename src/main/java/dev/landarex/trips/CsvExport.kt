/*
 * Builds five CSV tables from the history store and writes each to its own file in a given
 * directory. exportAll is the only entry point: it creates the directory, renders each table into
 * a string in memory, and writes it out. Each table starts with a fixed header row followed by one
 * row per record. Every field passes through cell, which handles nulls and quoting the same way
 * everywhere. Currency is not read from the records; it comes from the current settings and is
 * repeated on every priced row.
 */
package dev.landarex.trips

import dev.landarex.core.tariff.TripPricingRule
import java.io.File

/**
 * CSV export of everything, one file per table. UTF-8, comma-separated, string values
 * quoted only where they need it.
 */
class CsvExport(
    private val store: HistoryStore,
    private val settings: TripsSettings,
) {

    /**
     * Files are written in the order listed, and the returned list keeps that order. If a file
     * with the same name already exists, it is overwritten. mkdirs is also fine when the directory
     * already exists.
     */
    fun exportAll(directory: File): List<File> {
        directory.mkdirs()
        return listOf(
            write(File(directory, "trips.csv"), tripsCsv()),
            write(File(directory, "charging-sessions.csv"), sessionsCsv()),
            write(File(directory, "tariff-periods.csv"), tariffCsv()),
            write(File(directory, "route-points.csv"), routePointsCsv()),
            write(File(directory, "standing-drain.csv"), standingDrainCsv()),
        )
    }

    private fun write(file: File, content: String): File {
        // writeText encodes as UTF-8 by default and replaces any existing content. The whole table
        // is built in memory before this call.
        file.writeText(content)
        return file
    }

    private fun tripsCsv(): String {
        val sb = StringBuilder()
        // The order of these header names must match the order of the values in the row list
        // below. A column added or moved in only one of the two places shifts every later column.
        sb.appendLine(
            listOf(
                "id", "start_millis", "end_millis", "duration_seconds", "distance_km",
                "energy_kwh", "energy_source", "kwh_per_100", "soc_start", "soc_end",
                "outside_temp_start_c", "outside_temp_end_c",
                "avg_speed_kmh", "cost", "cost_currency", "cost_price_per_kwh", "cost_is_estimate",
                "source", "car_record_id", "zero_distance_drain", "note",
            ).joinToString(",")
        )

        for (t in store.trips()) {
            // Booleans are written as 1 or 0 rather than true or false. Nullable values, such as a
            // missing trace, become empty fields through cell.
            val fields = listOf(
                t.id,
                t.startMillis,
                t.endMillis,
                t.durationSeconds(),
                t.distanceKm,
                t.energyKwh,
                t.energySource,
                t.kwhPer100,
                t.socStartPercent,
                t.socEndPercent,
                t.outsideTempStartC,
                t.outsideTempEndC,
                t.avgSpeedKmh,
                t.cost,
                settings.currency,
                t.costPricePerKwh,
                if (t.costIsEstimate) 1 else 0,
                t.source,
                t.carRecordId,
                if (t.zeroDistanceDrain) 1 else 0,
                t.trace?.line,
            )

            // Each value goes through cell, so a note containing a comma stays inside one field.
            sb.appendLine(fields.joinToString(",") { value -> cell(value) })
        }
        return sb.toString()
    }

    private fun sessionsCsv(): String {
        val sb = StringBuilder()
        sb.appendLine(
            listOf(
                "id", "start_millis", "end_millis", "point_stamped",
                "soc_start", "soc_end",
                "energy_kwh", "energy_source", "energy_from_soc_kwh",
                "peak_power_kw", "average_power_kw", "type",
                "cost", "cost_currency", "cost_price_per_kwh",
                "cost_loss_percent", "meter_reading_kwh", "priced_by_hand",
                "battery_temp_min_c", "battery_temp_avg_c", "battery_temp_max_c",
                "status", "detection_path", "gun_state_at_detection",
                "manual", "type_basis", "note",
            ).joinToString(",")
        )

        // Sessions use the same scheme as trips. The currency column shows the current setting,
        // not the currency in force when the session took place.
        for (s in store.sessions()) {
            sb.appendLine(
                listOf(
                    s.id,
                    s.startMillis,
                    s.endMillis,
                    if (s.isPointStamped) 1 else 0,
                    s.socStartPercent,
                    s.socEndPercent,
                    s.energyKwh,
                    s.energySource,
                    s.energyFromSocKwh,
                    s.peakPowerKw,
                    s.averagePowerKw,
                    s.type,
                    s.cost,
                    settings.currency,
                    s.costPricePerKwh,
                    s.costLossPercent,
                    s.meterReadingKwh,
                    if (s.pricedByHand) 1 else 0,
                    s.batteryTempMinC,
                    s.batteryTempAvgC,
                    s.batteryTempMaxC,
                    s.status,
                    s.detectionPath,
                    s.gunStateAtDetection,
                    if (s.manual) 1 else 0,
                    s.typeBasis,
                    s.trace?.line,
                ).joinToString(",") { value -> cell(value) }
            )
        }
        return sb.toString()
    }

    private fun tariffCsv(): String {
        val sb = StringBuilder()
        sb.appendLine(
            listOf(
                "start_millis", "currency", "ac_price_per_kwh", "dc_price_per_kwh",
                "ac_loss_percent", "dc_loss_percent",
                "trip_rule", "trip_rule_fixed_price",
            ).joinToString(",")
        )

        // Each tariff period gives one row, in the order the timeline holds them.
        for (p in store.tariffTimeline().periods) {
            sb.appendLine(
                listOf(
                    p.startMillis,
                    settings.currency,
                    p.acPricePerKwh,
                    p.dcPricePerKwh,
                    p.acLossPercent,
                    p.dcLossPercent,
                    TripPricingRule.nameOf(p.tripRule),
                    (p.tripRule as? TripPricingRule.Fixed)?.pricePerKwh,
                ).joinToString(",") { value -> cell(value) }
            )
        }

        return sb.toString()
    }

    private fun routePointsCsv(): String {
        val sb = StringBuilder()
        sb.appendLine("trip_id,at_millis,latitude,longitude,speed_kmh,altitude_m")

        // routePoints is queried once per trip. Each row repeats its trip's id so that points can
        // be joined back to trips.csv.
        for (t in store.trips()) {
            for (p in store.routePoints(t.id)) {
                sb.appendLine(
                    listOf(t.id, p.atMillis, p.latitude, p.longitude, p.speedKmh, p.altitudeM)
                        .joinToString(",") { value -> cell(value) }
                )
            }
        }
        return sb.toString()
    }

    private fun standingDrainCsv(): String {
        val sb = StringBuilder()
        sb.appendLine("id,start_millis,end_millis,energy_kwh,soc_start,soc_end,car_record_id")

        for (p in store.standingDrains()) {
            sb.appendLine(
                listOf(
                    p.id,
                    p.startMillis,
                    p.endMillis,
                    p.energyKwh,
                    p.socStartPercent,
                    p.socEndPercent,
                    p.carRecordId,
                ).joinToString(",") { value -> cell(value) }
            )
        }
        return sb.toString()
    }

    /** Quote a string only when it must be quoted; double internal quotes. Other values use toString(). */
    private fun cell(value: Any?): String {
        // Null becomes an empty field, so no literal "null" text appears in the output.
        if (value == null) return ""
        // Numbers and other non-string values use their toString form and are never quoted.
        if (value !is String) return value.toString()
        val s = value
        // A quote, comma, or line break inside a string would otherwise end the field or the row
        // early.
        val needsQuoting = s.any { it == ',' || it == '"' || it == '\n' || it == '\r' }
        // For example, the note say "hi", ok becomes "say ""hi"", ok": inner quotes are doubled
        // and the whole value is wrapped in quotes.
        return if (needsQuoting) "\"" + s.replace("\"", "\"\"") + "\"" else s
    }
}
