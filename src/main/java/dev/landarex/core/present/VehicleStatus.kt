/*
 * Turns a vehicle readout and its body state into display decisions: which page to show, which
 * panels and windows are open, a headline verdict, chips, alerts, running-state tokens and a
 * front/rear motor split. openings is the shared base that verdict, shutScope and heroChips all
 * call. heroChips uses the same HEADLINE_NAMES limit as verdict, so openings named in the headline
 * are not repeated as chips. Raw values are read by parameter name through readout.code and
 * readout.get, and switch and known-state checks compare ParamStates wording against say output.
 * The object holds no mutable state.
 */
package dev.landarex.core.present

import dev.landarex.core.poll.VehicleState
import dev.landarex.core.text.ParamStates
import dev.landarex.core.text.say
import dev.landarex.core.text.Wording
import kotlin.math.abs
import kotlin.math.roundToInt

object VehicleStatus {

    /**
     * Number of consecutive failures at which an existing snapshot counts as stale.
     */
    const val QUIET_AFTER_MISSED_TICKS = 2

    const val MAX_ALERT_CHIPS = 3

    const val HEADLINE_NAMES = 2

    val SEAT_LEVELS = 1..5

    const val FLAG_NOT_ON_CODE = 0.0

    /**
     * All three must hold: a snapshot exists, the transport is not answering, and failures have
     * reached QUIET_AFTER_MISSED_TICKS. For example, one failure is not stale but two is, and with
     * no snapshot the result is always false.
     */
    fun isStale(state: VehicleState): Boolean =
        state.snapshot != null && !state.transportAnswering &&
            state.consecutiveFailures >= QUIET_AFTER_MISSED_TICKS

    /**
     * Branch order matters: hasState is checked first, so loading only shows while no state
     * exists. Once state exists, hasData decides between NO_DATA and BOARD.
     */
    fun page(hasState: Boolean, loading: Boolean, hasData: Boolean): VehiclePage = when {
        !hasState && loading -> VehiclePage.LOADING
        !hasState -> VehiclePage.WAITING
        !hasData -> VehiclePage.NO_DATA
        else -> VehiclePage.BOARD
    }

    /**
     * Results come in a fixed order: doors FL, FR, RL, RR, then hood, front trunk and tailgate,
     * then the four windows and the sunroof with their percentages. This order is the order of
     * headline names and chips.
     */
    fun openings(body: CarBodyState): List<OpenItem> {
        val found = mutableListOf<OpenItem>()
        listOf(OpenPanel.DOOR_FL to CarCorner.FRONT_LEFT, OpenPanel.DOOR_FR to CarCorner.FRONT_RIGHT,
            OpenPanel.DOOR_RL to CarCorner.REAR_LEFT, OpenPanel.DOOR_RR to CarCorner.REAR_RIGHT,
        ).forEach { (panel, corner) -> if (body.door(corner).isOpen) found += OpenItem(panel) }
        if (body.hood.isOpen) found += OpenItem(OpenPanel.HOOD)
        if (body.frontTrunk.isOpen) found += OpenItem(OpenPanel.FRONT_TRUNK)
        if (body.tailgate.isOpen) found += OpenItem(OpenPanel.TRUNK)
        listOf(OpenPanel.WINDOW_FL to CarCorner.FRONT_LEFT, OpenPanel.WINDOW_FR to CarCorner.FRONT_RIGHT,
            OpenPanel.WINDOW_RL to CarCorner.REAR_LEFT, OpenPanel.WINDOW_RR to CarCorner.REAR_RIGHT,
        ).forEach { (panel, corner) ->
            glassPercent(body.window(corner))?.let { found += OpenItem(panel, it) }
        }
        glassPercent(body.sunroofPercent)?.let { found += OpenItem(OpenPanel.SUNROOF, it) }
        return found
    }

    // Readings of half a percent or less count as shut; anything else is shown as 1..100.
    private fun glassPercent(percent: Double?): Int? =
        percent?.takeIf { it > 0.5 }?.roundToInt()?.coerceIn(1, 100)

    /**
     * One or two openings (HEADLINE_NAMES) are named and three or more are only counted.
     * NotReported needs both nothing open and no panel reported at all.
     */
    fun verdict(body: CarBodyState): BodyVerdict {
        val opened = openings(body)
        return when {
            opened.isEmpty() && !body.anyPanelReported -> BodyVerdict.NotReported
            opened.isEmpty() -> BodyVerdict.AllClosed
            opened.size <= HEADLINE_NAMES -> BodyVerdict.Named(opened)
            else -> BodyVerdict.Counted(opened.size)
        }
    }

    /**
     * Returns null when anything is open or any needed reading is unknown. The front trunk only
     * has to be known when the readout has a frontTrunkPosition value. An unknown hood on its own
     * gives ALL_BUT_BONNET instead of null.
     */
    fun shutScope(readout: VehicleReadout): ShutScope? {
        val body = readout.body
        if (openings(body).isNotEmpty()) return null
        val doorsKnown = CarCorner.entries.none { body.door(it) == Opening.UNKNOWN }
        val tailgateKnown = body.tailgate != Opening.UNKNOWN
        val frontTrunkKnown =
            readout.get("frontTrunkPosition") == null || body.frontTrunk != Opening.UNKNOWN
        val windowsKnown = CarCorner.entries.all { body.window(it) != null }
        if (!(doorsKnown && tailgateKnown && frontTrunkKnown && windowsKnown)) return null
        return if (body.hood == Opening.UNKNOWN) ShutScope.ALL_BUT_BONNET else ShutScope.ALL
    }

    // Openings already named in the headline are not repeated as chips.
    fun heroChips(readout: VehicleReadout): List<HeroChip> {
        val opened = openings(readout.body)
        // With one or two openings every one is in the headline, so no open chips are made. With
        // three or more the headline only counts them, so each becomes a chip. Alert chips always
        // follow.
        val shown = if (opened.size <= HEADLINE_NAMES) opened.toSet() else emptySet()
        return opened.filterNot { it in shown }.map { HeroChip.Open(it) } +
            alerts(readout).map { HeroChip.Alert(it) }
    }

    fun cardFor(chip: HeroChip): VehicleCard = when (chip) {
        is HeroChip.Open -> VehicleCard.BODY
        is HeroChip.Alert -> when (chip.alert) {
            is VehicleAlert.TyreLower -> VehicleCard.TYRES
            VehicleAlert.KeyBattery -> VehicleCard.BODY
        }
    }

    fun alerts(readout: VehicleReadout): List<VehicleAlert> = buildList {
        // Filtering CarCorner.entries keeps enum order whatever order flaggedTyres has, and puts
        // all flagged corners into one TyreLower alert.
        val flagged = CarCorner.entries.filter { it in readout.body.flaggedTyres }
        if (flagged.isNotEmpty()) add(VehicleAlert.TyreLower(flagged))
        // A missing key fob battery code counts as 0, so it raises no alert.
        if ((readout.code("keyFobBattery")?.toInt() ?: 0) != 0) add(VehicleAlert.KeyBattery)
    }

    fun tokens(readout: VehicleReadout): List<RunningToken> = buildList {
        when (readout.body.locked) {
            true -> add(RunningToken.Locked)
            false -> add(RunningToken.Unlocked)
            null -> Unit
        }
        when {
            // Only the first match is added: high beam wins over low beam, and low beam over
            // daytime lights.
            readout.code("highBeam") == 1 -> add(RunningToken.HighBeam)
            readout.code("lowBeam") == 1 -> add(RunningToken.LowBeam)
            readout.code("drl") == 1 -> add(RunningToken.DaytimeLights)
        }
        // Mask 2 means left, 4 right and 6 both, the same values leftBlinker and rightBlinker
        // test. Any other value adds nothing.
        when (readout.code("turnSignalMask")?.toInt()) {
            2 -> add(RunningToken.TurnLeft)
            4 -> add(RunningToken.TurnRight)
            6 -> add(RunningToken.Hazard)
            else -> Unit
        }
        if (readout.code("acPower") == 1) {
            add(RunningToken.Climate(readout.get("acSetpointC"), climateAutomatic(readout)))
        }
        // Either seat at a level from 1 to 5 adds the token; 0, out-of-range and missing levels do
        // not.
        if (listOf("driverSeatHeatLevel", "passengerSeatHeatLevel")
                .any { readout.code(it)?.toInt() in SEAT_LEVELS }) add(RunningToken.SeatHeat)
        if (listOf("driverSeatVentLevel", "passengerSeatVentLevel")
                .any { readout.code(it)?.toInt() in SEAT_LEVELS }) add(RunningToken.SeatVent)
        if (readout.code("frontDefrost") == 1) add(RunningToken.Defrost)
    }

    fun climateAutomatic(readout: VehicleReadout): Boolean = readout.code("acCtrlMode") == 0

    /**
     * Signs are ignored. For example, front 30 and rear -10 give a total of 40, front 75 and rear
     * 25. A null input gives null, and two zeros give Idle.
     */
    fun motorSplit(frontPower: Double?, rearPower: Double?): MotorSplit? {
        val front = frontPower ?: return null
        val rear = rearPower ?: return null
        val total = abs(front) + abs(rear)
        if (total <= 0) return MotorSplit.Idle
        val frontShare = (abs(front) / total * 100).roundToInt().coerceIn(0, 100)
        return MotorSplit.Share(frontPercent = frontShare, rearPercent = 100 - frontShare)
    }

    fun rightBlinker(turnSignalMask: Int?): Boolean = turnSignalMask == 4 || turnSignalMask == 6

    fun leftBlinker(turnSignalMask: Int?): Boolean = turnSignalMask == 2 || turnSignalMask == 6

    /**
     * Known means the code is present and its wording differs from the not-known wording.
     */
    fun codeKnown(name: String, code: Double?): Boolean =
        code != null && ParamStates.words(name, code) != say(Wording.STATE_NOT_KNOWN)

    // NOT_ON is only reported for the raw code 0.
    fun switchOf(name: String, code: Double?): Switch? = when {
        code == null -> null
        ParamStates.words(name, code) == say(Wording.STATE_ON) -> Switch.ON
        ParamStates.words(name, code) == say(Wording.STATE_OFF) -> Switch.OFF
        ParamStates.words(name, code) == say(Wording.STATE_NOT_ON) &&
            code == FLAG_NOT_ON_CODE -> Switch.NOT_ON
        else -> null
    }
}
