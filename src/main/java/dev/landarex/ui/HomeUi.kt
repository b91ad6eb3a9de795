package dev.landarex.ui

import dev.landarex.core.derived.CarHealthReading
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.present.Absence
import dev.landarex.core.present.Figure
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripsText
import dev.landarex.core.text.Say
import dev.landarex.core.trips.LiveProgress

/**
 * The bundle of everything the car pane shows. Values that may be missing are a [Shown]: a
 * reading ([Shown.Reading]) or the reason it's absent ([Absence]).
 */
data class HomeUi(
    /** Whether there is car data to show. */
    val carData: Boolean = false,

    val soc: Shown = Absence.NEVER_READ,
    /** The state of charge as a fraction, for the headline bar. */
    val socFraction: Float? = null,

    val socPercent: Double? = null,
    val charging: Boolean = false,
    val chargePower: Say.Amount? = null,
    /** Estimated time until 80%; null when there is no estimate. */
    val timeTo80: Figure? = null,

    /** Estimated time until full; null when there is no estimate. */
    val timeToFull: Figure? = null,

    val range: Figure = Figure.of(Absence.NEVER_READ),
    val energyLeft: Figure = Figure.of(Absence.NEVER_READ),
    val speed: Shown = Absence.NEVER_READ,
    val power: Shown = Absence.NEVER_READ,
    val odometer: Shown = Absence.NEVER_READ,
    val outsideTemp: Shown = Absence.NEVER_READ,
    val cabinTemp: Shown = Absence.NEVER_READ,
    val auxVoltage: Shown = Absence.NEVER_READ,
    val batteryTemp: Shown = Absence.NEVER_READ,

    /** The bare number behind [auxVoltage]. */
    val auxVoltageV: Double? = null,

    /** The bare number behind [batteryTemp]. */
    val batteryTempC: Double? = null,

    val live: LiveProgress = LiveProgress.NONE,

    /** Prose about a gap in the live drive; null when there is none. */
    val liveGap: Say? = null,

    val liveDistance: Shown = NO_DRIVE,
    val liveEnergy: Shown = NO_DRIVE,
    val liveDuration: Shown = NO_DRIVE,
    val liveConsumption: Shown = NO_DRIVE,

    val capacity: PackCapacityChoice = PackCapacityChoice.UNSET,
    /** Whether [capacity] needs the user's attention. */
    val capacityNeedsAttention: Boolean = false,

    /** The car's own health reading; null when there is none. */
    val carHealth: CarHealthReading? = null,
    /** Whether [carHealth] belongs to the current drive. */
    val carHealthThisDrive: Boolean = true,
) {
    /**
     * The four live fields default to NO_DRIVE rather than to Absence.NEVER_READ like the other
     * readings, so a HomeUi built without a drive marks them as "no drive" instead of "never
     * read". It is the same value as TripsText.NO_DRIVE, so both show one placeholder, and its
     * type is the narrower Shown.Unknown.
     */
    companion object {
        /** Placeholder for the live values while there is no drive. */
        val NO_DRIVE: Shown.Unknown = TripsText.NO_DRIVE
    }
}
