/*
 * Turns a vehicle state and derived figures into one spoken Russian status paragraph. build takes
 * the latest snapshot and wraps the state in a CarBodyState for doors, windows, sunroof and
 * tailgate. It then asks each private section builder for one sentence, in a fixed order. A
 * builder returns null when its inputs have not reported, so that section is dropped and the rest
 * are joined with single spaces. Nothing is kept between calls.
 */
package dev.landarex.core.ai

import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.RangeEstimate
import dev.landarex.core.poll.ChargeStatus
import dev.landarex.core.poll.Derivations
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState
import dev.landarex.core.present.CarBodyState
import dev.landarex.core.present.CarCorner
import dev.landarex.core.present.Opening
import dev.landarex.core.voice.DerivedFigures
import dev.landarex.core.voice.Fitment
import dev.landarex.core.voice.SunroofPresence
import kotlin.math.roundToInt

object CarSummary {

    /** A wind-down is "cracked" rather than "open" once it's at or below this. */
    private const val CRACKED_PERCENT = 50

    /**
     * Numeric gear codes as they arrive in snapshot.gear; any other value, or null, leaves the
     * gear out of the motion sentence.
     */
    private const val GEAR_PARK = 1
    private const val GEAR_REVERSE = 2
    private const val GEAR_NEUTRAL = 3
    private const val GEAR_DRIVE = 4
    /**
     * Speeds below this, in km/h, are spoken as standing still; 0.7 gives "Машина стоит", while
     * 1.0 gives a moving sentence with 1 km/h.
     */
    private const val STATIONARY_KMH = 1.0

    fun build(state: VehicleState, derived: DerivedFigures): String {
        // Without a snapshot no section can be built, so this fixed sentence replaces the whole
        // summary.
        val snapshot = state.snapshot ?: return "Данных от машины пока нет."
        val body = CarBodyState.of(state)
        // The order of these calls is the spoken order; if every section returns null, the result
        // is an empty string.
        val parts = buildList {
            motion(snapshot)?.let(::add)
            charge(snapshot, derived)?.let(::add)
            temperatures(snapshot)?.let(::add)
            climate(snapshot)?.let(::add)
            doors(body)?.let(::add)
            windows(body)?.let(::add)
            sunroof(snapshot, body)?.let(::add)
            trunk(body)?.let(::add)
            charging(snapshot, derived)?.let(::add)
        }
        return parts.joinToString(" ")
    }

    /** Speed and gear, spoken together; omitted when neither has reported. */
    private fun motion(snapshot: VehicleSnapshot): String? {
        val gearWord = when (snapshot.gear) {
            GEAR_PARK -> "P"
            GEAR_REVERSE -> "R"
            GEAR_NEUTRAL -> "N"
            GEAR_DRIVE -> "D"
            else -> null
        }
        val speed = snapshot.speedKmh
        val speedSentence = when {
            speed == null -> null
            speed < STATIONARY_KMH -> "Машина стоит"
            else -> "Машина едет, ${speed.roundToInt()} км/ч"
        }
        return when {
            // With both known this yields, for example, "Машина едет, 42 км/ч, передача D."
            speedSentence != null && gearWord != null -> "$speedSentence, передача $gearWord."
            speedSentence != null -> "$speedSentence."
            gearWord != null -> "Передача $gearWord."
            else -> null
        }
    }

    /**
     * Sunroof opening as a percentage; omitted when no sunroof is fitted or
     * no position has reported.
     */
    private fun sunroof(snapshot: VehicleSnapshot, state: CarBodyState): String? {
        // Any Fitment other than FITTED silences the sunroof, even when a position has reported.
        if (SunroofPresence.INSTANCE.sunroof(snapshot) != Fitment.FITTED) return null
        val percent = state.sunroofPercent ?: return null
        // Positions at or below 0.5 count as closed, so 0.4 reads as closed, while 0.6 rounds to
        // an opening of 1 %.
        return if (percent <= 0.5) {
            "Люк закрыт."
        } else {
            "Люк открыт на ${percent.roundToInt()} %."
        }
    }

    /** "В салоне 23 °C, снаружи 2 °C" — omitted entirely when neither sensor has reported. */
    private fun temperatures(snapshot: VehicleSnapshot): String? {
        // Readings are rounded to whole degrees, so 22.6 is spoken as 23.
        val cabin = snapshot.get("cabinTempC")?.roundToInt()
        val outside = snapshot.get("outsideTempC")?.roundToInt()
        return when {
            cabin != null && outside != null -> "В салоне $cabin °C, снаружи $outside °C."
            cabin != null -> "В салоне $cabin °C."
            outside != null -> "Снаружи $outside °C."
            else -> null
        }
    }

    /** "Климат включён, 21 °C, обдув 2" / "Климат выключен" — omitted when the feed has no climate state at all. */
    private fun climate(snapshot: VehicleSnapshot): String? {
        val power = snapshot.get("acPower") ?: return null
        // toInt truncates, so 1.9 counts as on, while 0.0 or 2.0 count as off; an off state skips
        // the setpoint and fan readings.
        if (power.toInt() != 1) return "Климат выключен."

        val setpointC = snapshot.get("acSetpointC")?.roundToInt()
        // Setpoint and fan level are each optional and are appended only when present.
        val fanLevel = snapshot.get("fanLevel")?.roundToInt()
        return buildString {
            append("Климат включён")
            if (setpointC != null) append(", $setpointC °C")
            if (fanLevel != null) append(", обдув $fanLevel")
            append('.')
        }
    }

    /** "Двери закрыты, машина заперта" / "Открыта задняя левая дверь, машина не заперта". */
    private fun doors(state: CarBodyState): String? {
        // Only doors with a known Opening decide whether the door part is spoken at all.
        val knownDoors = state.doors.values.filterNot { it == Opening.UNKNOWN }
        val lockedWord = when (state.locked) {
            true -> "машина заперта"
            false -> "машина не заперта"
            null -> null
        }

        if (knownDoors.isEmpty()) {
            // The lock state can be known while every door is still UNKNOWN.
            return lockedWord?.replaceFirstChar { char -> char.uppercase() }?.let { "$it." }
        }

        // Corners are checked in CarCorner.entries order, so open doors are named in that order
        // and joined with "и".
        val openDoors = CarCorner.entries.filter { state.door(it).isOpen }
        val doorsPart = when (openDoors.size) {
            0 -> "Двери закрыты"
            CarCorner.entries.size -> "Все двери открыты"
            else -> "Открыта " + openDoors.joinToString(" и ") { DOOR_NAMES.getValue(it) }
        }
        // Without a lock state, the door part ends the sentence on its own.
        return lockedWord?.let { "$doorsPart, $it." } ?: "$doorsPart."
    }

    /** One sentence covering which windows are open — omitted entirely when no window position has reported yet. */
    private fun windows(state: CarBodyState): String? {
        // Corners whose window has not reported are left out and count as neither open nor closed.
        val percentByCorner = CarCorner.entries
            .mapNotNull { corner -> state.window(corner)?.let { percent -> corner to percent } }
            .toMap()
        if (percentByCorner.isEmpty()) return null

        // Uses the same 0.5 cut-off as the sunroof: a window at 0.3 counts as closed.
        val openWindows = percentByCorner.filterValues { it > 0.5 }
        if (openWindows.isEmpty()) return "Окна закрыты."

        val front = setOf(CarCorner.FRONT_LEFT, CarCorner.FRONT_RIGHT)
        val rear = setOf(CarCorner.REAR_LEFT, CarCorner.REAR_RIGHT)
        val parts = mutableListOf<String>()
        val openCorners = openWindows.keys

        // This needs a reading from every corner; one unreported corner prevents the "all windows"
        // sentence even if the others are open.
        if (openCorners.size == CarCorner.entries.size) {
            return "Все окна ${windowsAmount(openWindows, openCorners, plural = true)}."
        }

        // Two open front windows merge into one plural phrase; otherwise each open front window is
        // named on its own.
        if (openCorners.containsAll(front)) {
            parts += "передние окна ${windowsAmount(openWindows, front, plural = true)}"
        } else {
            if (CarCorner.FRONT_LEFT in openCorners) {
                parts += "окно водителя ${windowsAmount(openWindows, setOf(CarCorner.FRONT_LEFT), plural = false)}"
            }
            if (CarCorner.FRONT_RIGHT in openCorners) {
                parts += "окно пассажира ${windowsAmount(openWindows, setOf(CarCorner.FRONT_RIGHT), plural = false)}"
            }
        }
        val openRear = openCorners.intersect(rear)
        when {
            openRear.size == 2 -> parts += "задние окна ${windowsAmount(openWindows, rear, plural = true)}"
            // A single open rear window is not named by side.
            openRear.size == 1 -> parts += "одно из задних окон ${windowsAmount(openWindows, openRear, plural = false)}"
        }

        // For example, driver at 30 and both rear at 80 gives "Окно водителя приоткрыто на 30 %,
        // задние окна открыты на 80 %."
        return parts.joinToString(", ").replaceFirstChar { it.uppercase() } + "."
    }

    /** "приоткрыты на 30 %" vs "открыты на 100 %" — CRACKED_PERCENT decides the adverb. */
    private fun windowsAmount(openWindows: Map<CarCorner, Double>, corners: Set<CarCorner>, plural: Boolean): String {
        // A group reports its widest opening, so front windows at 20 and 70 give "открыты на 70
        // %". Rounding happens before the CRACKED_PERCENT test, so 50.4 becomes 50 and reads as
        // cracked. Callers pass only open corners, which keeps the list non-empty for max.
        val maxPercent = corners.mapNotNull { openWindows[it] }.max().roundToInt()
        val adverb = if (maxPercent <= CRACKED_PERCENT) {
            if (plural) "приоткрыты" else "приоткрыто"
        } else {
            if (plural) "открыты" else "открыто"
        }
        return "$adverb на $maxPercent %"
    }

    /** "Багажник закрыт" / "Багажник открыт" — omitted entirely when the feed has never reported a tailgate position. */
    private fun trunk(state: CarBodyState): String? = when (state.tailgate) {
        // A moving tailgate is spoken as open.
        Opening.OPEN, Opening.MOVING -> "Багажник открыт."
        Opening.CLOSED -> "Багажник закрыт."
        Opening.UNKNOWN -> null
    }

    /** Charging state, with the time left to 80 % while charging. */
    private fun charging(snapshot: VehicleSnapshot, derived: DerivedFigures): String? = when (
        Derivations.INSTANCE.chargeStatus(snapshot.gunState, snapshot.bmsChargingState)
    ) {
        ChargeStatus.CHARGING -> {
            val timeTo80 = derived.timeTo80?.valueOrNull()
            // When no time-to-80 value is available, the sentence falls back to plain "Идёт
            // зарядка."
            timeTo80?.let { "Идёт зарядка, до 80 % осталось ${CarFigure.timeText(Gated.Available(it))}." }
                ?: "Идёт зарядка."
        }
        ChargeStatus.PLUGGED_IN_NOT_CHARGING -> "Зарядка подключена, но не заряжает."
        ChargeStatus.NOT_PLUGGED_IN -> "Зарядка не подключена."
        ChargeStatus.UNKNOWN -> null
    }

    /** "Заряд 64 %, запас хода 418 км." — omitted entirely when neither SoC nor range has reported. */
    private fun charge(snapshot: VehicleSnapshot, derived: DerivedFigures): String? {
        val soc = snapshot.soc?.roundToInt()
        // Range is used only when it is Gated.Available; any other Gated state is treated as
        // missing.
        val rangeKm = (derived.range as? Gated.Available<RangeEstimate>)?.value?.km?.roundToInt()
        return when {
            soc != null && rangeKm != null -> "Заряд $soc %, запас хода $rangeKm км."
            soc != null -> "Заряд $soc %."
            rangeKm != null -> "Запас хода $rangeKm км."
            else -> null
        }
    }

    /**
     * doors reads these names with getValue, which throws for a missing key, so every corner that
     * can be open needs an entry here.
     */
    private val DOOR_NAMES = mapOf(
        CarCorner.FRONT_LEFT to "дверь водителя",
        CarCorner.FRONT_RIGHT to "дверь пассажира",
        CarCorner.REAR_LEFT to "задняя левая дверь",
        CarCorner.REAR_RIGHT to "задняя правая дверь",
    )
}
