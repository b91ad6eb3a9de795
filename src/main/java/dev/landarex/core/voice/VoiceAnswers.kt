package dev.landarex.core.voice

import dev.landarex.core.derived.Gated
import dev.landarex.core.poll.ChargeStatus
import dev.landarex.core.poll.Derivations
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * Reads the answer to a voice READ question from the data the app already has.
 *
 * The governing rule: **never invent a figure.** If there is no [VehicleSnapshot], or the
 * field is missing, we say the stock unavailable line rather than speaking a number we
 * don't have.
 */
object VoiceAnswers {

    fun answer(intent: VoiceIntent, snapshot: VehicleSnapshot?, derived: DerivedFigures): Say {
        require(intent.voiceClass == VoiceClass.READ) { "not a read intent: $intent" }
        return when (intent) {
            VoiceIntent.STATE_OF_CHARGE ->
                amountOrUnavailable(snapshot?.soc, Measure.PERCENT, Wording.VOICE_ANSWER_CHARGE)

            VoiceIntent.REMAINING_RANGE -> when (val g = derived.range) {
                is Gated.Available -> say(Wording.VOICE_ANSWER_RANGE, Say.Amount(g.value.km, Measure.RANGE_KM))
                is Gated.NotYet -> g.reason
                null -> say(Wording.VOICE_ANSWER_RANGE_UNKNOWN)
            }

            VoiceIntent.CHARGING_STATUS -> when (
                Derivations.INSTANCE.chargeStatus(snapshot?.gunState, snapshot?.bmsChargingState)
            ) {
                ChargeStatus.CHARGING -> chargingAnswer(derived)
                ChargeStatus.PLUGGED_IN_NOT_CHARGING -> say(Wording.VOICE_ANSWER_NOT_CHARGING)
                ChargeStatus.NOT_PLUGGED_IN -> say(Wording.VOICE_ANSWER_NOT_PLUGGED)
                ChargeStatus.UNKNOWN -> say(Wording.VOICE_ANSWER_UNAVAILABLE)
            }

            VoiceIntent.CABIN_TEMPERATURE ->
                amountOrUnavailable(snapshot?.get("cabinTempC"), Measure.CELSIUS_WHOLE, Wording.VOICE_ANSWER_CABIN_TEMP)

            VoiceIntent.OUTSIDE_TEMPERATURE ->
                amountOrUnavailable(snapshot?.get("outsideTempC"), Measure.CELSIUS_WHOLE, Wording.VOICE_ANSWER_OUTSIDE_TEMP)

            VoiceIntent.SETPOINT_READBACK ->
                amountOrUnavailable(snapshot?.get("acSetpointC"), Measure.CELSIUS_WHOLE, Wording.VOICE_ANSWER_SETPOINT)

            VoiceIntent.FAN_READBACK ->
                amountOrUnavailable(snapshot?.get("fanLevel"), Measure.PLAIN, Wording.VOICE_ANSWER_FAN)

            VoiceIntent.CLOSED_STATUS -> closedStatus(snapshot)
            VoiceIntent.TYRE_STATUS -> tyreStatus(snapshot)

            VoiceIntent.BATTERY_TEMPERATURE ->
                amountOrUnavailable(snapshot?.meanCellTempC, Measure.CELSIUS_WHOLE, Wording.VOICE_ANSWER_BATTERY_TEMP)

            VoiceIntent.CAPABILITIES -> say(Wording.VOICE_ANSWER_CAPABILITIES)

            // Any other read intent has no answer here.
            else -> say(Wording.VOICE_ANSWER_UNAVAILABLE)
        }
    }

    private fun amountOrUnavailable(value: Double?, measure: Measure, wording: Wording): Say =
        value?.let { say(wording, Say.Amount(it, measure)) } ?: say(Wording.VOICE_ANSWER_UNAVAILABLE)

    private fun chargingAnswer(derived: DerivedFigures): Say {
        // Only quote a time that is actually derived; otherwise the simple line.
        derived.timeTo80?.valueOrNull()?.let { return say(Wording.VOICE_ANSWER_CHARGING_TO_80, Say.Span(it)) }
        derived.timeToFull?.valueOrNull()?.let { return say(Wording.VOICE_ANSWER_CHARGING_TO_FULL, Say.Span(it)) }
        return say(Wording.VOICE_ANSWER_CHARGING)
    }

    // Any reported pressure outside this range asks the driver to check the tyres.
    private const val TYRE_MIN_KPA = 150.0 // below this reads as under-inflated
    private const val TYRE_MAX_KPA = 350.0 // above this reads as over-inflated

    // Closure = lock state 2 (locked) AND every reported door 0 (closed) AND every
    // reported window at 0% (shut) AND sunroof 0%. Doors, windows or sunroof that
    // aren't reported don't count against it; a missing lock state is unavailable.
    private fun closedStatus(snapshot: VehicleSnapshot?): Say {
        snapshot ?: return say(Wording.VOICE_ANSWER_UNAVAILABLE)
        val lockState = snapshot.get("doorLockState")?.toInt() ?: return say(Wording.VOICE_ANSWER_UNAVAILABLE)
        val locked = lockState == 2
        val doorsClosed = listOf("doorFrontLeft", "doorFrontRight", "doorRearLeft", "doorRearRight")
            .mapNotNull { snapshot.get(it)?.toInt() }
            .let { it.isEmpty() || it.all { state -> state == 0 } }
        val windowsShut = listOf("windowFrontLeftPct", "windowFrontRightPct", "windowRearLeftPct", "windowRearRightPct")
            .mapNotNull { snapshot.get(it) }
            .let { it.isEmpty() || it.all { pct -> pct <= 0.0 } }
        val sunroofShut = (snapshot.get("sunroofPct") ?: 0.0) <= 0.0
        return if (locked && doorsClosed && windowsShut && sunroofShut)
            say(Wording.VOICE_ANSWER_CLOSED_LOCKED)
        else
            say(Wording.VOICE_ANSWER_NOT_ALL_CLOSED)
    }

    private fun tyreStatus(snapshot: VehicleSnapshot?): Say {
        val pressures = listOf("tyrePressureFl", "tyrePressureFr", "tyrePressureRl", "tyrePressureRr")
            .mapNotNull { snapshot?.get(it) }
        if (pressures.isEmpty()) return say(Wording.VOICE_ANSWER_UNAVAILABLE)
        val ok = pressures.all { it in TYRE_MIN_KPA..TYRE_MAX_KPA }
        return if (ok) say(Wording.VOICE_ANSWER_TYRES_NORMAL) else say(Wording.VOICE_ANSWER_TYRES_CHECK)
    }
}
