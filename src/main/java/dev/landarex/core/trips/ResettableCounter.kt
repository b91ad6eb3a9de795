package dev.landarex.core.trips

/**
 * The trips-counter **reset** — pure, so it's testable without Android. The reset is
 * an **offset** ([CounterAnchor]) over the untouched trip history: totals are computed
 * as `Σ(post-reset trips) + live progress − credit`. So a reset only *changes the
 * anchor*, hiding/showing rows **without deleting anything** — the stored history is
 * intact.
 */
object ResettableCounter {

    /**
     * The anchor for a **fresh** reset at [nowMillis], crediting the in-progress route's
     * current live progress so it is not counted twice.
     */
    fun reset(nowMillis: Long, live: LiveProgress): CounterAnchor =
        CounterAnchor(
            resetAtMillis = nowMillis,
            creditDistanceKm = live.effectiveDistanceKm,
            creditEnergyKwh = live.effectiveEnergyKwh,
            creditDurationMillis = live.durationMillis,
            // The route open at the reset instant (if any) straddles the reset.
            straddlingTripStartMillis = live.openTripStartMillis,
        )

    /**
     * Live counter totals for [rows] (every closed trip): start from the trips at/after
     * the anchor's reset instant, plus the route that straddled the reset, minus the
     * anchor's credit, then add the pending open route once. Zero-distance drains stay
     * out of the route distance, energy, duration and cost, and are summed separately.
     */
    fun totals(anchor: CounterAnchor, rows: List<TripRecord>, live: LiveProgress): CounterTotals {
        // The straddling route started before the reset, so it is matched by its start instant
        // rather than by time.
        val counted = rows.filter {
            it.startMillis >= anchor.resetAtMillis ||
                (anchor.straddlingTripStartMillis != null && it.startMillis == anchor.straddlingTripStartMillis)
        }
        val drainRows = counted.filter { it.zeroDistanceDrain }
        val routeRows = counted.filterNot { it.zeroDistanceDrain }
        // Once the straddling route has closed, its row is set against the credit here instead of
        // as a live route.
        val restoredOpenRow = anchor.straddlingTripStartMillis?.let { openStart ->
            routeRows.firstOrNull { it.startMillis == openStart }
        }
        // Identity, not equality: only the matched row leaves closedRows, and another row with the
        // same start stays counted.
        val closedRows = routeRows.filterNot { it === restoredOpenRow }
        // While the route that straddled the reset is still open, subtract only the
        // snapshot the anchor took at reset.
        val currentOpenIsDuringCredit =
            restoredOpenRow == null &&
                anchor.straddlingTripStartMillis != null &&
                live.openTripStartMillis == anchor.straddlingTripStartMillis
        // A route opened after the reset owes no credit, so its full live progress counts. With a
        // 12 km credit and 15 km live, 3 km shows.
        val visibleOpenDistance = if (currentOpenIsDuringCredit) {
            (live.effectiveDistanceKm - anchor.creditDistanceKm).coerceAtLeast(0.0)
        } else {
            live.effectiveDistanceKm
        }
        val visibleOpenEnergy = if (currentOpenIsDuringCredit) {
            (live.effectiveEnergyKwh - anchor.creditEnergyKwh).coerceAtLeast(0.0)
        } else {
            live.effectiveEnergyKwh
        }
        val visibleOpenDuration = if (currentOpenIsDuringCredit) {
            (live.durationMillis - anchor.creditDurationMillis).coerceAtLeast(0L)
        } else {
            live.durationMillis
        }
        // With no restored row this is 0 minus the credit, clamped to 0, so the credit is taken
        // off at most once.
        val restoredOpenDistance = (
            restoredOpenRow?.distanceKm ?: 0.0
            ) - anchor.creditDistanceKm
        val visibleRestoredDistance = restoredOpenDistance.coerceAtLeast(0.0)
        val restoredOpenEnergy = restoredOpenRow?.energyKwh ?: 0.0
        val visibleRestoredEnergy = (restoredOpenEnergy - anchor.creditEnergyKwh)
            .coerceAtLeast(0.0)
        // Seconds become millis to match the unit of the credit.
        val restoredOpenDurationMillis = (restoredOpenRow?.durationSeconds() ?: 0L) * 1_000L
        val visibleRestoredDuration = (restoredOpenDurationMillis - anchor.creditDurationMillis)
            .coerceAtLeast(0L)
        // The restored row's cost is scaled by its visible share of energy; without a
        // positive energy figure the whole cost counts.
        val visibleRestoredCost = restoredOpenRow?.let { row ->
            row.cost?.let { cost ->
                val rowEnergy = row.energyKwh
                // A cost of 6.0 for 10 kWh with 4 kWh credited leaves 6 kWh visible, so the cost
                // shown is 3.6.
                if (rowEnergy != null && rowEnergy > 0.0) {
                    cost * (visibleRestoredEnergy / rowEnergy).coerceIn(0.0, 1.0)
                } else {
                    cost
                }
            }
        } ?: 0.0
        val distanceKm = (
            TripTotals.distanceKm(closedRows) + visibleRestoredDistance + visibleOpenDistance
            ).coerceAtLeast(0.0)
        val energyKwh = (
            TripTotals.drivingEnergyKwh(closedRows) + visibleRestoredEnergy + visibleOpenEnergy
            ).coerceAtLeast(0.0)
        val durationMillis =
            (
                closedRows.sumOf { (it.durationSeconds() ?: 0L) * 1_000L } +
                    visibleRestoredDuration + visibleOpenDuration
                ).coerceAtLeast(0L)
        val cost = (closedRows.sumOf { it.cost ?: 0.0 } + visibleRestoredCost).coerceAtLeast(0.0)
        // The trip count includes the restored row but no drains; drain energy is reported as a
        // separate total.
        return CounterTotals(
            distanceKm,
            energyKwh,
            durationMillis,
            cost,
            routeRows.size,
            drainRows.sumOf { it.energyKwh ?: 0.0 }.coerceAtLeast(0.0),
        )
    }
}
