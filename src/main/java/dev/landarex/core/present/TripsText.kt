package dev.landarex.core.present

import dev.landarex.core.charging.ChargeDetectionPath
import dev.landarex.core.charging.ChargeEnergySource
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargeTypeBasis
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.derived.HealthSource
import dev.landarex.core.text.CashPer
import dev.landarex.core.text.Countable
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.trips.HistoryImportOutcome
import dev.landarex.core.trips.LiveProgress
import dev.landarex.core.trips.TripEnergySource
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource

/**
 * The wording of the trips, charging and home pages: what a drive, a charge and the live drive
 * say, and why a figure is missing when it is.
 *
 * Only words: every figure comes from the record as it was stored, and nothing here works one out.
 */
object TripsText {

    /** The live figures while no drive is in progress. */
    val NO_DRIVE: Shown.Unknown = Shown.Unknown(say(Wording.NO_DRIVE_IN_PROGRESS), UnknownKind.TRANSIENT)

    /** What a record's missing figure reads as; a stored record will not gain it later. */
    private fun missing(id: Wording): Shown.Unknown = Shown.Unknown(say(id), UnknownKind.NOT_ON_THIS_CAR)

    // --- the live drive ----------------------------------------------------------------------

    /**
     * One live figure of [progress]: [NO_DRIVE] without a drive; "not counted" while the totals
     * do not cover the whole drive; [notYet] while [amount] has no value; else [amount].
     */
    fun liveFigure(progress: LiveProgress, amount: Say?, notYet: Say): Shown = when {
        !progress.inProgress -> NO_DRIVE
        // A partial session's totals are not the trip's own, so none of them is shown as such.
        !progress.coversWholeSession ->
            Shown.Unknown(say(Wording.NOT_COUNTED_FOR_THIS_DRIVE), UnknownKind.TRANSIENT)
        amount == null -> Shown.Unknown(notYet, UnknownKind.TRANSIENT)
        else -> Shown.Reading(amount, 0L)
    }

    /** The time the live drive has run, under the same rules as [liveFigure]. */
    fun liveElapsed(progress: LiveProgress): Shown =
        liveFigure(progress, Say.Span(progress.durationMillis), say(Wording.NOT_REPORTED_YET))

    /** Prose about a gap in the live drive: the app restarted inside it; null when there is none. */
    fun liveGap(progress: LiveProgress): Say? =
        if (progress.inProgress && !progress.coversWholeSession) say(Wording.LIVE_GAP_AFTER_RESTART) else null

    // --- a drive -----------------------------------------------------------------------------

    /** The drive's distance, or why it is not known. */
    fun distance(trip: TripRecord): Shown =
        Units.km(trip.distanceKm)?.let { Shown.Reading(it, 0L) } ?: missing(Wording.TRIP_DISTANCE_UNKNOWN)

    /** The drive's energy, with where it came from as the qualifier and what that means as the caveat. */
    fun energy(trip: TripRecord): Qualified = Qualified.from(
        trip,
        missing(Wording.TRIP_ENERGY_UNKNOWN),
        format = { Units.kwh(it.energyKwh) },
        qualifier = { it.energySource?.let { source -> say(tripEnergyLabel(source)) } },
        caveat = { it.energySource?.let { source -> say(tripEnergyCaveat(source)) } },
    )

    private fun tripEnergyLabel(source: TripEnergySource): Wording = when (source) {
        TripEnergySource.LIFETIME_COUNTER -> Wording.TRIP_ENERGY_FROM_COUNTER
        TripEnergySource.SOC_ESTIMATE -> Wording.TRIP_ENERGY_FROM_CHARGE_LEVEL
        TripEnergySource.CAR_HISTORY -> Wording.TRIP_ENERGY_FROM_CAR_HISTORY
        TripEnergySource.CAR_HISTORY_REPLACED_BY_SOC -> Wording.TRIP_ENERGY_CAR_FIGURE_REPLACED
    }

    private fun tripEnergyCaveat(source: TripEnergySource): Wording = when (source) {
        TripEnergySource.LIFETIME_COUNTER -> Wording.TRIP_ENERGY_CAVEAT_COUNTER
        TripEnergySource.SOC_ESTIMATE -> Wording.TRIP_ENERGY_CAVEAT_SOC
        TripEnergySource.CAR_HISTORY -> Wording.TRIP_ENERGY_CAVEAT_CAR_HISTORY
        TripEnergySource.CAR_HISTORY_REPLACED_BY_SOC -> Wording.TRIP_ENERGY_CAVEAT_REPLACED
    }

    /** The drive's cost in [currency]; an estimated cost reads "about" and says it is an estimate. */
    fun cost(trip: TripRecord, currency: String): Qualified = Qualified.from(
        trip,
        missing(Wording.TRIP_NOT_PRICED),
        format = { Units.money(it.cost, currency) },
        qualifier = { if (it.costIsEstimate) say(Wording.COST_ESTIMATE_QUALIFIER) else null },
        caveat = { if (it.costIsEstimate) say(Wording.COST_ESTIMATE_CAVEAT) else null },
    )

    /** Where the drive came from. */
    fun tripSourceLabel(source: TripSource): Say = say(
        when (source) {
            TripSource.OWN_RECORDING -> Wording.TRIP_SOURCE_OWN_RECORDING
            TripSource.CAR_HISTORY -> Wording.TRIP_SOURCE_CAR_HISTORY
            TripSource.CAR_HISTORY_UPGRADED -> Wording.TRIP_SOURCE_CAR_HISTORY_UPGRADED
            TripSource.MANUAL -> Wording.TRIP_SOURCE_MANUAL
        },
    )

    /**
     * The drive's top speed; without one, the reason: no location permission comes first, since
     * without it no route is ever recorded.
     */
    fun maximumSpeed(maximumSpeedKmh: Double?, hasLocationPermission: Boolean): Shown {
        Units.kmh(maximumSpeedKmh)?.let { return Shown.Reading(it, 0L) }
        return if (!hasLocationPermission) {
            Shown.Unknown(say(Wording.MAX_SPEED_NO_LOCATION_PERMISSION), UnknownKind.GATED)
        } else {
            missing(Wording.MAX_SPEED_NO_ROUTE)
        }
    }

    /** An outside temperature of the drive, or "not recorded". */
    fun temperatureShown(celsius: Double?): Shown =
        Units.celsiusWhole(celsius)?.let { Shown.Reading(it, 0L) } ?: missing(Wording.NOT_RECORDED)

    // --- a charge ----------------------------------------------------------------------------

    /** AC, DC, or unknown when the type was never told apart. */
    fun chargeTypeLabel(type: ChargeType?): Say = say(
        when (type) {
            ChargeType.AC -> Wording.CHARGE_TYPE_AC
            ChargeType.DC -> Wording.CHARGE_TYPE_DC
            null -> Wording.CHARGE_TYPE_UNKNOWN
        },
    )

    /** What the charge type rests on; null when that was not recorded. */
    fun chargeTypeBasisNote(session: ChargingSession): Say? = session.typeBasis?.let {
        say(
            when (it) {
                ChargeTypeBasis.GUN_STATE -> Wording.CHARGE_TYPE_BASIS_GUN_STATE
                ChargeTypeBasis.OBSERVED_PEAK_POWER -> Wording.CHARGE_TYPE_BASIS_OBSERVED_PEAK
                ChargeTypeBasis.ENERGY_OVER_TIME -> Wording.CHARGE_TYPE_BASIS_ENERGY_OVER_TIME
                ChargeTypeBasis.ASSUMED_CHEAPER_TARIFF -> Wording.CHARGE_TYPE_BASIS_ASSUMED
            },
        )
    }

    /** The short name of where a charge's energy came from. */
    fun chargeEnergySourceLabel(source: ChargeEnergySource): Say = say(
        when (source) {
            // A delta and an accepted reset value both come from the car's counter.
            ChargeEnergySource.SESSION_COUNTER_DELTA,
            ChargeEnergySource.SESSION_COUNTER_ABSOLUTE -> Wording.CHARGE_ENERGY_FROM_COUNTER
            ChargeEnergySource.SESSION_COUNTER_UNCHECKED -> Wording.CHARGE_ENERGY_UNCHECKED
            ChargeEnergySource.SOC_ESTIMATE -> Wording.CHARGE_ENERGY_FROM_CHARGE_LEVEL
            ChargeEnergySource.MANUAL -> Wording.CHARGE_ENERGY_MANUAL
        },
    )

    private fun chargeEnergyCaveat(source: ChargeEnergySource): Wording = when (source) {
        ChargeEnergySource.SESSION_COUNTER_DELTA -> Wording.CHARGE_ENERGY_CAVEAT_DELTA
        ChargeEnergySource.SESSION_COUNTER_ABSOLUTE -> Wording.CHARGE_ENERGY_CAVEAT_ABSOLUTE
        ChargeEnergySource.SESSION_COUNTER_UNCHECKED -> Wording.CHARGE_ENERGY_CAVEAT_UNCHECKED
        ChargeEnergySource.SOC_ESTIMATE -> Wording.CHARGE_ENERGY_CAVEAT_SOC
        ChargeEnergySource.MANUAL -> Wording.CHARGE_ENERGY_CAVEAT_MANUAL
    }

    /** Whether the charge's energy is a counter reading nothing could check. */
    fun isUncorroborated(session: ChargingSession): Boolean =
        session.energySource == ChargeEnergySource.SESSION_COUNTER_UNCHECKED

    /** The energy the pack took, with its source as the qualifier and what that means as the caveat. */
    fun sessionEnergy(session: ChargingSession): Qualified = Qualified.from(
        session,
        missing(Wording.SESSION_ENERGY_UNKNOWN),
        format = { Units.kwh(it.energyKwh) },
        qualifier = { it.energySource?.let(::chargeEnergySourceLabel) },
        caveat = { it.energySource?.let { source -> say(chargeEnergyCaveat(source)) } },
    )

    /**
     * The charge's cost in [currency]. The qualifier says how it was priced: by hand, or at its
     * price per kWh, losses included when the pack's energy was grossed up. The caveat gives the
     * reason a computed price rests on.
     */
    fun sessionCost(session: ChargingSession, currency: String): Qualified = Qualified.from(
        session,
        missing(Wording.SESSION_NOT_PRICED),
        format = { Units.money(it.cost, currency) },
        qualifier = {
            val price = it.costPricePerKwh
            when {
                it.pricedByHand -> say(Wording.COST_YOUR_PRICE)
                price == null -> null
                it.costLossPercent != null ->
                    say(Wording.COST_PRICED_AT_WITH_LOSS, Say.Cash(price, currency, CashPer.KWH))
                else -> say(Wording.COST_PRICED_AT, Say.Cash(price, currency, CashPer.KWH))
            }
        },
        caveat = {
            val loss = it.costLossPercent
            when {
                it.pricedByHand -> null
                loss != null -> say(Wording.PRICE_WHY_PACK_GROSSED_UP, Say.Amount(loss, Measure.PERCENT))
                it.meterReadingKwh != null && it.costPricePerKwh != null -> say(Wording.PRICE_WHY_METER_READING)
                else -> null
            }
        },
    )

    /**
     * What the charger's meter says against the pack: above it, the difference is the loss;
     * at or below it, it is no loss. Null when no meter reading was entered.
     */
    fun meterShortfall(session: ChargingSession): Shown? {
        val meter = session.meterReadingKwh ?: return null
        val pack = session.energyKwh ?: return missing(Wording.METER_NEEDS_PACK_FIGURE)
        return Shown.Reading(say(if (meter > pack) Wording.METER_ABOVE_PACK else Wording.METER_NOT_A_LOSS), 0L)
    }

    /**
     * How long the charge ran. A point-stamped charge has no length: the app was not running
     * through it. A charge found afterwards has a length between two readings, so it is marked
     * unverified.
     */
    fun sessionDuration(session: ChargingSession): Shown = when {
        session.isPointStamped -> missing(Wording.SESSION_NOT_WATCHED)
        else -> Shown.Reading(
            Say.Span(session.durationMillis),
            0L,
            unverified = session.detectionPath == ChargeDetectionPath.CATCH_UP,
        )
    }

    /** How the charge was found while the app watched the car; null for one added by hand. */
    fun connectedSourceNote(session: ChargingSession): Say? = when {
        session.manual -> null
        else -> when (session.detectionPath) {
            ChargeDetectionPath.LIVE_DISCONNECT -> say(Wording.DETECTION_LIVE)
            ChargeDetectionPath.CATCH_UP ->
                if (session.isPointStamped) say(Wording.DETECTION_CATCH_UP_POINT_NOTE)
                else say(Wording.DETECTION_CATCH_UP)
            ChargeDetectionPath.MANUAL -> null
        }
    }

    /** How the charge came to be recorded. */
    fun detectionNote(session: ChargingSession): Say =
        connectedSourceNote(session) ?: say(Wording.DETECTION_MANUAL)

    /** Where a battery health figure comes from. */
    fun healthSourceLabel(source: HealthSource): Say = say(
        when (source) {
            HealthSource.CAR_REPORTED -> Wording.HEALTH_SOURCE_CAR
            HealthSource.DERIVED_FROM_CHARGES -> Wording.HEALTH_SOURCE_DERIVED
        },
    )

    // --- the car's history ---------------------------------------------------------------------

    /**
     * What one import of the car's history came to. An import that changed no trip reads as
     * nothing new; rows the database refused are told after it.
     */
    fun historyImport(outcome: HistoryImportOutcome, imported: Int, upgraded: Int, refused: Int): Say {
        val said = when (outcome) {
            HistoryImportOutcome.NOT_ATTEMPTED -> say(Wording.HISTORY_NOT_CHECKED)
            HistoryImportOutcome.NOT_PERMITTED -> say(Wording.HISTORY_NOT_PERMITTED)
            HistoryImportOutcome.UNREADABLE -> say(Wording.HISTORY_UNREADABLE)
            HistoryImportOutcome.NO_HISTORY -> say(Wording.HISTORY_NONE_ON_THIS_CAR)
            HistoryImportOutcome.NOTHING_NEW -> say(Wording.HISTORY_NOTHING_NEW)
            HistoryImportOutcome.EMPTY -> say(Wording.HISTORY_EMPTY)
            HistoryImportOutcome.FAILED -> say(Wording.HISTORY_IMPORT_FAILED)
            // An upgraded trip was imported into an own recording, so it counts as imported.
            HistoryImportOutcome.IMPORTED -> (imported + upgraded).let { n ->
                if (n > 0) say(Countable.TRIPS_IMPORTED, n, n) else say(Wording.HISTORY_NOTHING_NEW)
            }
        }
        return if (refused > 0) say(Wording.SENTENCE_PAIR, said, say(Wording.HISTORY_ROWS_REFUSED)) else said
    }

    // --- removing a record -------------------------------------------------------------------

    /**
     * What removing a drive or a charge does. Wording has no words of its own for it yet; the
     * nearest existing wording stands in.
     */
    val removalExplained: Say = say(Wording.NO_DETAIL_GIVEN)

    /** The confirmation body before a drive or a charge is removed; see [removalExplained]. */
    val removalCountdownExplained: Say = say(Wording.NO_DETAIL_GIVEN)
}
