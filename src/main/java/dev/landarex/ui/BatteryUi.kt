package dev.landarex.ui

import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.derived.DrainRate
import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.HealthReading
import dev.landarex.core.present.SocPoint

/**
 * defaults describe the screen before any data arrives: Gated fields start as
 * TripsUi.NOT_WORKED_OUT_YET, lists are empty, parkedMillis is zero, rangeLostPerWeekKm is null
 * and loaded is false.
 */
data class BatteryUi(
    val health: Gated<List<HealthReading>> = TripsUi.NOT_WORKED_OUT_YET,
    val socHistory: List<SocPoint> = emptyList(),
    val socSpans: List<LongRange> = emptyList(),
    val socWindow: SocWindow = SocWindow.DAY,
    /** последние сеансы заряда. */
    val lastCharges: List<ChargingSession> = emptyList(),
    val drainWindow: DrainWindow = DrainWindow.WEEK,
    val drain: Gated<DrainRate> = TripsUi.NOT_WORKED_OUT_YET,
    /** сколько времени машина простояла припаркованной. */
    val parkedMillis: Long = 0L,
    /** слив без режима sentry. */
    val drainWithoutSentry: Gated<DrainRate> = TripsUi.NOT_WORKED_OUT_YET,
    /** слив с включённым режимом sentry. */
    val drainWithSentry: Gated<DrainRate> = TripsUi.NOT_WORKED_OUT_YET,
    /** потеря запаса хода за неделю, км; null - нет данных. */
    val rangeLostPerWeekKm: Double? = null,
    val loaded: Boolean = false,
)
