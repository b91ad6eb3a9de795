package dev.landarex.ui

import dev.landarex.core.present.HomeInsight
import dev.landarex.core.present.Period

/** Home/History/Trends: drives and charge sessions merged newest first, plus counters and derived figures. */
suspend fun TripsViewModel.loadTripsUi(): TripsUi {
    // Drives are capped at 300 while sessions are not, so the merged list can exceed 300 entries.
    val drives = trips.trips(limit = 300)
    // The sort is stable, so entries with equal atMillis keep drives before charges.
    val merged = buildList<HistoryEntry> {
        drives.forEach { add(HistoryEntry.Drive(it)) }
        trips.sessions().forEach { add(HistoryEntry.Charge(it)) }
    }.sortedByDescending { it.atMillis }

    // Read once so both counters use the same progress snapshot.
    val progress = trips.liveProgress()
    val lifetime = trips.lifetimeSinceInstall()
    return TripsUi(
        history = merged,
        liveKm = trips.counter(0, progress),
        battery = trips.counter(1, progress),
        odometerResetAt = trips.settings.counterAnchor(0).resetAtMillis,
        batteryResetAt = trips.settings.counterAnchor(1).resetAtMillis,
        lifetime = lifetime,
        efficiency = trips.consumptionBaseline(),
        shortTerm = trips.shortConsumption(),
        health = trips.healthSeries(),
        needsTariff = !trips.pricing.tariffIsSet(),
        currency = trips.settings.currency,
        gunUnsupported = trips.status.value.gunUnsupported,
        insight = HomeInsight.of(
            recent = trips.shortConsumption(),
            baseline = trips.consumptionBaseline(),
            chart = trips.temperatureChart(),
        ),
        weekKm = drivenSince(Period.SEVEN_DAYS),
        lastSync = trips.status.value.lastSync,
    )
}
