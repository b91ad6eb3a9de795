package dev.landarex.trips

import dev.landarex.core.tariff.PackPriceWalk
import dev.landarex.core.tariff.Pricing
import dev.landarex.core.tariff.RepricingReport
import dev.landarex.core.tariff.RepricingRequest
import dev.landarex.core.tariff.TariffPeriod
import dev.landarex.core.tariff.TariffTimeline

/**
 * Tariff management and re-pricing, working through [HistoryStore] against the canonical
 * `dev.landarex.core.tariff.Pricing`.
 *
 *  * [putPeriod] / [deletePeriod] → save/remove the period and re-price everything from the
 *    period start. Returns the [RepricingReport].
 *  * [reprice] → prices each charge, then walks sessions→trips once.
 *  * [timeline] → the derived [TariffTimeline]; [tariffIsSet] tells whether one exists.
 */
class PricingService(
    private val store: HistoryStore,
    private val settings: TripsSettings,
    private val journal: DecisionJournal,
) {

    /** The derived tariff timeline — seeded from the flat prices when no period is saved. */
    fun timeline(): TariffTimeline {
        // Only a non-empty stored timeline counts as set; an empty one falls through to seeding.
        val saved = store.tariffTimeline()
        if (!saved.isEmpty) return saved
        // No tariff saved yet: seed periods from the owner's flat prices so charges price off
        // what the owner typed. Idempotent (the timeline is non-empty after the first call).
        val seeded = TariffTimeline.seededFrom(settings.flatAcPricePerKwh, settings.flatDcPricePerKwh)
        if (!seeded.isEmpty) {
            for (period in seeded.periods) store.putTariffPeriod(period)
            journal.record("pricing", "seeded the tariff timeline from the flat rates")
            return seeded
        }
        // Nothing was seeded, so nothing is saved and every later call tries seeding again.
        return seeded
    }

    /** True once a tariff timeline exists. */
    fun tariffIsSet(): Boolean = !timeline().isEmpty

    /** Save a tariff period and re-price the affected sessions and their trips. */
    fun putPeriod(period: TariffPeriod): RepricingReport {
        // Saved before re-pricing so the timeline() read inside reprice already includes this
        // period.
        store.putTariffPeriod(period)
        return reprice(RepricingRequest(fromMillis = period.startMillis))
    }

    /** Remove a tariff period and re-price everything from its start. */
    fun deletePeriod(fromMillis: Long): RepricingReport {
        // Deleted first, so the re-price prices from the timeline without this period.
        store.deleteTariffPeriod(fromMillis)
        return reprice(RepricingRequest(fromMillis))
    }

    /** Re-price (overwriting stale values) every charge that is not hand-priced, and every trip,
     *  from [RepricingRequest.fromMillis]. Hand-priced charges are skipped and counted. */
    fun reprice(request: RepricingRequest): RepricingReport {
        // May write seeded periods to the store as a side effect on first use.
        val timeline = timeline()
        var sessionsUpdated = 0
        var sessionsSkippedHand = 0

        for (session in store.sessions(request.fromMillis)) {
            // Hand-priced charges keep their values; they are only counted in the report.
            if (session.pricedByHand) {
                sessionsSkippedHand++
                continue
            }
            // A charge that cannot be priced keeps its old values and is not counted as updated.
            val priced = Pricing.priceCharge(session, timeline) ?: continue
            store.updateSession(
                session.copy(
                    cost = priced.cost,
                    costPricePerKwh = priced.pricePerKwh,
                    costLossPercent = priced.lossPercent,
                ),
            )
            sessionsUpdated++
        }

        // Walk ALL sessions (not just the repriced ones) so the running pack-price state is
        // correct across the boundary — re-pricing from row N needs the pack price after N-1.
        val allSessions = store.sessions()
        // Built after the session loop, so the walk reads the sessions as just re-priced.
        val walk: PackPriceWalk = PackPriceWalk.build(allSessions, settings.packCapacityKwh, timeline)

        var tripsUpdated = 0
        for (trip in store.trips(request.fromMillis)) {
            // A trip that cannot be priced keeps its previous cost and is not counted.
            val priced = Pricing.priceTrip(trip, timeline, walk) ?: continue
            store.updateTrip(
                trip.copy(
                    cost = priced.cost,
                    costPricePerKwh = priced.pricePerKwh,
                    costIsEstimate = priced.estimated,
                ),
            )
            tripsUpdated++
        }

        val report = RepricingReport(sessionsUpdated, sessionsSkippedHand, tripsUpdated)
        journal.record("pricing", "re-priced from ${request.fromMillis}: $report")
        return report
    }

    /** Price one charge from the current timeline and persist it. Returns false when the
     *  session is missing or could not be priced. */
    fun priceSession(sessionId: Long): Boolean {
        val session = store.session(sessionId) ?: return false
        val priced = Pricing.priceCharge(session, timeline()) ?: return false
        store.updateSession(
            session.copy(
                cost = priced.cost,
                costPricePerKwh = priced.pricePerKwh,
                costLossPercent = priced.lossPercent,
            ),
        )
        return true
    }

    /** Price ONLY trips that have energy but no cost yet (from [fromMillis]), walking the session
     *  pack-price once for all of them. A repeat call finds nothing unpriced and is harmless.
     *  Returns the number of trips priced. */
    fun priceUnpricedTrips(fromMillis: Long): Int {
        val timeline = timeline()
        // Built from every session, not just those after fromMillis, so the running pack price is
        // right at the boundary.
        val walk: PackPriceWalk = PackPriceWalk.build(store.sessions(), settings.packCapacityKwh, timeline)
        var priced = 0
        for (trip in store.trips(fromMillis)) {
            // Skipping costed trips makes a repeat call change nothing; trips without energy
            // cannot be priced.
            if (trip.cost != null || trip.energyKwh == null) continue
            val amount = Pricing.priceTrip(trip, timeline, walk) ?: continue
            store.updateTrip(trip.copy(cost = amount.cost, costPricePerKwh = amount.pricePerKwh, costIsEstimate = amount.estimated))
            priced++
        }
        return priced
    }
}
