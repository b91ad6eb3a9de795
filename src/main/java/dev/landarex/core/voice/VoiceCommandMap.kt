/*
 * Turns one parsed comfort command into a CommandPlan. plan() branches on the intent and hands off
 * to small builders. Each builder returns either an Executable, made of an ordered list of
 * VoiceWrite key/value writes plus a spoken readback, prompt and ConfirmationKind, or a refusal:
 * NeedsNumber, OutOfRange or Unavailable. The relative intents and the blow-direction intents read
 * current values from the optional VehicleSnapshot, and every other branch ignores it. The object
 * keeps no state. The public question helpers build the same Say phrases that the plans use.
 */
package dev.landarex.core.voice

import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.safety.WindowAmount
import dev.landarex.core.safety.WindowRequest
import dev.landarex.core.safety.WindowSet
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/** Maps a parsed comfort command to a [CommandPlan]. */
object VoiceCommandMap {

    // Accepted setpoint range, in whole degrees Celsius.
    const val SETPOINT_MIN = 16
    /**
     * Inclusive bounds. Absolute setpoints outside 16..30 are refused, and relative steps are
     * clamped into this range rather than refused.
     */
    const val SETPOINT_MAX = 30

    // Accepted fan levels.
    const val FAN_MIN = 1
    /**
     * The fan range 1..7 and the setpoint range 16..30 do not overlap. That lets compound() read
     * one bare number after an on-command as either a fan level or a temperature.
     */
    const val FAN_MAX = 7

    // climate.blowDirection codes: 1 face, 2 face+feet, 3 feet, 4 feet+screen, 5 screen.
    const val BLOW_CODE_FACE = 1
    const val BLOW_CODE_FACE_FEET = 2
    const val BLOW_CODE_FEET = 3
    const val BLOW_CODE_FEET_SCREEN = 4
    const val BLOW_CODE_SCREEN = 5

    // Raw write values for the openings and mirrors, and the max cooling/heating setpoints.
    const val MAX_COOLING_SETPOINT = 16
    /**
     * Fold and unfold both write the key mirrors.fold, told apart only by this value.
     */
    const val MIRRORS_FOLD_VALUE = 1
    const val MIRRORS_UNFOLD_VALUE = 2
    /**
     * Open and close both go to tailgate.command.
     */
    const val TAILGATE_OPEN_VALUE = 1
    const val TAILGATE_CLOSE_VALUE = 3
    /**
     * Open and close both go to sunshade.command.
     */
    const val SUNSHADE_OPEN_VALUE = 1
    const val SUNSHADE_CLOSE_VALUE = 2
    const val MAX_HEATING_SETPOINT = 30 // the top of the setpoint range

    // The value acPower reads while the climate is on.
    private const val CLIMATE_IS_ON = 1
    // climate.autoManual values.
    const val CLIMATE_MANUAL = 1
    const val CLIMATE_AUTO = 0

    /**
     * Precondition: the intent must be of class COMFORT, or require throws
     * IllegalArgumentException. The snapshot may be null; only the relative setpoint, relative fan
     * and blow branches read it.
     */
    fun plan(command: ParsedCommand, snapshot: VehicleSnapshot?): CommandPlan {
        val intent = command.intent
        require(intent.voiceClass == VoiceClass.COMFORT) { "not a comfort intent: $intent" }
        // n is null when no number was spoken; the builders decide whether that means "ask",
        // "power only" or "refuse".
        val n = command.number?.value
        return when (intent) {
            // "Climate on at 22" = power on + set the temperature; no number = power only.
            VoiceIntent.CLIMATE_ON -> switchOnWithNumber(
                intent, VoiceWrite("climate.power", 1),
                Wording.VOICE_FEATURE_CLIMATE, n,
            )
            // Off takes no number, so n is ignored here.
            VoiceIntent.CLIMATE_OFF -> onOff(
                intent, "climate.power", 0, Wording.VOICE_FEATURE_CLIMATE, turnOn = false,
            )
            // Null asks for a number, and a value outside 16..30 is refused with the range.
            VoiceIntent.SET_TEMPERATURE -> setpoint(intent, n)
            // Steps from the acSetpointC reading; with no reading the answer is Unavailable rather
            // than a guess.
            VoiceIntent.WARMER -> relativeSetpoint(intent, snapshot, +1)
            VoiceIntent.COOLER -> relativeSetpoint(intent, snapshot, -1)
            // A null n makes fan() ask for a level.
            VoiceIntent.SET_FAN -> fan(intent, n)
            VoiceIntent.FAN_UP -> relativeFan(intent, snapshot, +1)
            VoiceIntent.FAN_DOWN -> relativeFan(intent, snapshot, -1)
            // Goes through the same checks as a spoken level, so it is read back like "set fan 7".
            VoiceIntent.FAN_MAX -> fan(intent, FAN_MAX)
            VoiceIntent.FAN_MIN -> fan(intent, FAN_MIN)

            // Three writes in order: power, setpoint, fan. The parts list names the same three
            // things for the joined readback.
            VoiceIntent.MAX_COOLING -> turningOn(
                intent,
                listOf(
                    VoiceWrite("climate.power", 1),
                    VoiceWrite("climate.setpoint", MAX_COOLING_SETPOINT),
                    VoiceWrite("climate.fanLevel", FAN_MAX),
                ),
                parts = listOf(
                    say(Wording.VOICE_FEATURE_CLIMATE),
                    setpointPart(MAX_COOLING_SETPOINT),
                    fanPart(FAN_MAX),
                ),
            )

            // --- Blow direction -------------------------------------------------------------

            VoiceIntent.BLOW_FACE ->
                blow(intent, BLOW_CODE_FACE, Wording.VOICE_PART_BLOW_FACE, command, snapshot)
            VoiceIntent.BLOW_FACE_FEET ->
                blow(intent, BLOW_CODE_FACE_FEET, Wording.VOICE_PART_BLOW_FACE_FEET, command, snapshot)
            VoiceIntent.BLOW_FEET ->
                blow(intent, BLOW_CODE_FEET, Wording.VOICE_PART_BLOW_FEET, command, snapshot)
            VoiceIntent.BLOW_FEET_SCREEN ->
                blow(intent, BLOW_CODE_FEET_SCREEN, Wording.VOICE_PART_BLOW_FEET_SCREEN, command, snapshot)
            VoiceIntent.BLOW_SCREEN ->
                blow(intent, BLOW_CODE_SCREEN, Wording.VOICE_PART_BLOW_SCREEN, command, snapshot)

            // --- On/off switches ------------------------------------------------------------

            VoiceIntent.RECIRCULATION_ON ->
                onOff(intent, "climate.recirculation", 1, Wording.VOICE_FEATURE_RECIRCULATION, turnOn = true)
            VoiceIntent.RECIRCULATION_OFF ->
                onOff(intent, "climate.recirculation", 0, Wording.VOICE_FEATURE_RECIRCULATION, turnOn = false)

            // Front defrost on takes an optional climate number like the climate itself does.
            // Off has no number to take.
            VoiceIntent.FRONT_DEFROST_ON -> switchOnWithNumber(
                intent, VoiceWrite("climate.frontDefrost", 1),
                Wording.VOICE_FEATURE_FRONT_DEFROST, n,
            )
            VoiceIntent.FRONT_DEFROST_OFF ->
                onOff(intent, "climate.frontDefrost", 0, Wording.VOICE_FEATURE_FRONT_DEFROST, turnOn = false)

            VoiceIntent.REAR_DEFROST_ON ->
                onOff(intent, "climate.rearDefrost", 1, Wording.VOICE_FEATURE_REAR_DEFROST, turnOn = true)
            VoiceIntent.REAR_DEFROST_OFF ->
                onOff(intent, "climate.rearDefrost", 0, Wording.VOICE_FEATURE_REAR_DEFROST, turnOn = false)

            // Seat heating: 1 = on, 2 = off.
            VoiceIntent.SEAT_HEAT_DRIVER_ON ->
                onOff(intent, "seat.driver.heat.switch", 1, Wording.VOICE_FEATURE_SEAT_HEAT_DRIVER, turnOn = true)
            VoiceIntent.SEAT_HEAT_DRIVER_OFF ->
                onOff(intent, "seat.driver.heat.switch", 2, Wording.VOICE_FEATURE_SEAT_HEAT_DRIVER, turnOn = false)
            VoiceIntent.SEAT_HEAT_PASSENGER_ON ->
                onOff(intent, "seat.passenger.heat.switch", 1, Wording.VOICE_FEATURE_SEAT_HEAT_PASSENGER, turnOn = true)
            VoiceIntent.SEAT_HEAT_PASSENGER_OFF ->
                onOff(intent, "seat.passenger.heat.switch", 2, Wording.VOICE_FEATURE_SEAT_HEAT_PASSENGER, turnOn = false)

            // light.cabin 1=off, 2=on.
            VoiceIntent.CABIN_LIGHT_ON ->
                onOff(intent, "light.cabin", 2, Wording.VOICE_FEATURE_CABIN_LIGHT, turnOn = true)
            VoiceIntent.CABIN_LIGHT_OFF ->
                onOff(intent, "light.cabin", 1, Wording.VOICE_FEATURE_CABIN_LIGHT, turnOn = false)

            // --- Operable openings ----------------------------------------------------------

            VoiceIntent.WINDOWS_CLOSE -> windowsClose(intent, command.windows?.set ?: WindowSet.ALL)
            // The number and the amount word are checked inside windowsOpen, so the raw command is
            // passed whole.
            VoiceIntent.WINDOWS_OPEN -> windowsOpen(intent, command)

            // Sunroof open asks first; close is read back.
            VoiceIntent.SUNROOF_OPEN -> askFirst(intent, listOf(VoiceWrite("sunroof.command", 1)), sunroofOpeningQuestion())
            VoiceIntent.SUNROOF_CLOSE -> closing(intent, listOf(VoiceWrite("sunroof.command", 2)), Wording.VOICE_FEATURE_SUNROOF)
            // All three sunshade intents go to sunshade(), which branches on command.intent again;
            // STOP lands in its refusal branch.
            VoiceIntent.SUNSHADE_OPEN -> sunshade(command)
            VoiceIntent.SUNSHADE_CLOSE -> sunshade(command)
            VoiceIntent.SUNSHADE_STOP -> sunshade(command)
            // Like the sunroof, the trunk opens only after an explicit yes; closing is read back
            // and then acted on.
            VoiceIntent.TRUNK_OPEN -> askFirst(intent, listOf(VoiceWrite("tailgate.command", TAILGATE_OPEN_VALUE)), trunkOpeningQuestion())
            VoiceIntent.TRUNK_CLOSE -> closing(intent, listOf(VoiceWrite("tailgate.command", TAILGATE_CLOSE_VALUE)), Wording.VOICE_FEATURE_TRUNK)
            // Mirrors: fold asks first; unfold is read back.
            VoiceIntent.MIRRORS_FOLD, VoiceIntent.MIRRORS_UNFOLD -> mirrors(intent)

            // Locking by voice asks first.
            VoiceIntent.LOCK_DOORS -> askFirst(intent, listOf(VoiceWrite("doors.lock", 2)), say(Wording.VOICE_CONFIRM_LOCK))

            // Max heating = climate on + the top of the setpoint range + full fan. The question
            // names the temperature.
            VoiceIntent.MAX_HEATING -> turningOn(
                intent,
                listOf(
                    VoiceWrite("climate.power", 1),
                    VoiceWrite("climate.setpoint", MAX_HEATING_SETPOINT),
                    VoiceWrite("climate.fanLevel", FAN_MAX),
                ),
                parts = listOf(
                    say(Wording.VOICE_FEATURE_CLIMATE),
                    setpointPart(MAX_HEATING_SETPOINT),
                    fanPart(FAN_MAX),
                ),
            ).copy(prompt = say(Wording.VOICE_CONFIRM_MAX_HEATING, setpointPart(MAX_HEATING_SETPOINT)))

            // climate.autoManual: 0 = auto, 1 = manual.
            VoiceIntent.AUTO_ON -> onOff(intent, "climate.autoManual", 0, Wording.VOICE_FEATURE_CLIMATE_AUTO, turnOn = true)
            VoiceIntent.AUTO_OFF -> onOff(intent, "climate.autoManual", 1, Wording.VOICE_FEATURE_CLIMATE_AUTO, turnOn = false)

            // Seat ventilation: 1 = on, 2 = off.
            VoiceIntent.SEAT_VENT_DRIVER_ON ->
                onOff(intent, "seat.driver.vent.switch", 1, Wording.VOICE_FEATURE_SEAT_VENT_DRIVER, turnOn = true)
            VoiceIntent.SEAT_VENT_DRIVER_OFF ->
                onOff(intent, "seat.driver.vent.switch", 2, Wording.VOICE_FEATURE_SEAT_VENT_DRIVER, turnOn = false)
            VoiceIntent.SEAT_VENT_PASSENGER_ON ->
                onOff(intent, "seat.passenger.vent.switch", 1, Wording.VOICE_FEATURE_SEAT_VENT_PASSENGER, turnOn = true)
            VoiceIntent.SEAT_VENT_PASSENGER_OFF ->
                onOff(intent, "seat.passenger.vent.switch", 2, Wording.VOICE_FEATURE_SEAT_VENT_PASSENGER, turnOn = false)

            // Climate keys: the A/C compressor, ventilation and dual zone.
            VoiceIntent.AC_ON -> climateKey(intent, verified = true, "climate.compressor", Wording.VOICE_FEATURE_COMPRESSOR, turnOn = true)
            // With verified = true, climateKey becomes a plain onOff that writes 1 for on and 0
            // for off.
            VoiceIntent.AC_OFF -> climateKey(intent, verified = true, "climate.compressor", Wording.VOICE_FEATURE_COMPRESSOR, turnOn = false)
            VoiceIntent.VENT_ON -> climateKey(intent, verified = true, "climate.ventilation", Wording.VOICE_FEATURE_VENTILATION, turnOn = true)
            VoiceIntent.VENT_OFF -> climateKey(intent, verified = true, "climate.ventilation", Wording.VOICE_FEATURE_VENTILATION, turnOn = false)
            VoiceIntent.DUO_ON -> climateKey(intent, verified = true, "climate.dual", Wording.VOICE_FEATURE_DUO, turnOn = true)
            VoiceIntent.DUO_OFF -> climateKey(intent, verified = true, "climate.dual", Wording.VOICE_FEATURE_DUO, turnOn = false)

            // Any other comfort intent isn't supported.
            else -> CommandPlan.Unavailable(say(Wording.VOICE_REFUSE_NOT_SUPPORTED))
        }
    }

    /** A one-shot, level-less command: ask first (explicit "Yes"), act on yes. */
    private fun askFirst(intent: VoiceIntent, writes: List<VoiceWrite>, question: Say) =
        CommandPlan.Executable(intent, writes, readback = question, confirm = ConfirmationKind.ASK_FIRST, prompt = question)

    /** A closing command: read back first ("Closing the sunroof"), then acted on. */
    private fun closing(intent: VoiceIntent, writes: List<VoiceWrite>, what: Wording): CommandPlan.Executable {
        // The same feature phrase is used in both the "closing X" readback and the close prompt,
        // so the two name the thing the same way.
        val feature = say(what)
        return CommandPlan.Executable(intent, writes, readback = say(Wording.VOICE_READBACK_CLOSING, feature), confirm = ConfirmationKind.READBACK_THEN_ACT,
            prompt = closingQuestion(feature))
    }

    /**
     * Builds the ask-first question for a window opening. The wording depends on the amount: a
     * percent, half, vent, or the plain opening question for Full and any other amount.
     */
    fun openingQuestion(set: WindowSet, amount: WindowAmount): Say {
        val what = windowsFeature(set)
        // Percent carries its number as a Double with the PERCENT measure, so Percent(40) is
        // spoken as 40 percent in the question.
        return when (amount) {
            is WindowAmount.Percent -> say(Wording.VOICE_CONFIRM_OPENING_PERCENT, what, Say.Amount(amount.percent.toDouble(), Measure.PERCENT))
            WindowAmount.Half -> say(Wording.VOICE_CONFIRM_OPENING_HALF, what)
            WindowAmount.Vent -> say(Wording.VOICE_CONFIRM_VENT, what)
            else -> say(Wording.VOICE_CONFIRM_OPENING, what)
        }
    }

    /**
     * Shared by closing() and windowsClose(), so every close prompt uses one wording.
     */
    fun closingQuestion(what: Say): Say = say(Wording.VOICE_PROMPT_CLOSE, what)

    /**
     * The when has no else branch, so it must cover every WindowSet value.
     */
    fun windowsFeature(set: WindowSet): Say =
        say(when (set) {
            WindowSet.ALL -> Wording.VOICE_FEATURE_WINDOWS
            WindowSet.DRIVER -> Wording.VOICE_FEATURE_WINDOW_DRIVER
            WindowSet.PASSENGER -> Wording.VOICE_FEATURE_WINDOW_PASSENGER
            WindowSet.FRONT -> Wording.VOICE_FEATURE_WINDOWS_FRONT
            WindowSet.REAR -> Wording.VOICE_FEATURE_WINDOWS_REAR
        })

    /** Windows CLOSE: one write per door of the set, read back first. */
    private fun windowsClose(intent: VoiceIntent, set: WindowSet): CommandPlan.Executable {
        // The request travels in the plan's windows field next to the writes made from it.
        val request = WindowRequest(set, WindowAmount.Close)
        val feature = windowsFeature(set)
        return CommandPlan.Executable(
            intent, windowWrites(request), readback = say(Wording.VOICE_READBACK_CLOSING, feature),
            confirm = ConfirmationKind.READBACK_THEN_ACT,
            prompt = closingQuestion(feature),
            windows = request,
        )
    }

    /** Windows OPEN: by percent (10–100), half, vent or fully; asks first. */
    private fun windowsOpen(intent: VoiceIntent, command: ParsedCommand): CommandPlan {
        // With no window set spoken, the command applies to all windows.
        val set = command.windows?.set ?: WindowSet.ALL
        val n = command.number?.value
        // The range is checked before the amount is chosen. For example, "open windows 5" is
        // refused with the 10–100 range, while "open windows 50" becomes Percent(50).
        if (n != null && n !in 10..100) {
            return CommandPlan.OutOfRange(say(Wording.VOICE_REFUSE_WINDOW_RANGE, Say.Amount(10.0, Measure.PERCENT), Say.Amount(100.0, Measure.PERCENT)))
        }
        // Order of precedence: a spoken number wins over the HALF or VENT word, and with neither
        // the windows open fully.
        val amount = when {
            n != null -> WindowAmount.Percent(n)
            command.windows?.amount == WindowAmountWord.HALF -> WindowAmount.Half
            command.windows?.amount == WindowAmountWord.VENT -> WindowAmount.Vent
            else -> WindowAmount.Full
        }
        val request = WindowRequest(set, amount)
        // copy keeps askFirst's writes, readback and prompt, and only adds the request.
        return askFirst(intent, windowWrites(request), openingQuestion(set, amount)).copy(windows = request)
    }

    /**
     * Makes one write per door in the set. A percent writes the door's position key with the
     * percent itself. Any other amount writes the door's command key with the amount's command
     * code as an Int, and checkNotNull throws IllegalStateException if that amount has no code.
     */
    private fun windowWrites(request: WindowRequest): List<VoiceWrite> =
        request.set.doors.map { door ->
            when (val amount = request.amount) {
                is WindowAmount.Percent -> VoiceWrite(door.position, amount.percent)
                else -> VoiceWrite(door.command, checkNotNull(amount.command).toInt())
            }
        }

    /**
     * writes and parts are built together, so the spoken parts name what the writes set.
     */
    class Compound(val writes: List<VoiceWrite>, val parts: List<Say>)

    /** A climate number after an on-command: a fan level within the fan range, otherwise a
     *  temperature within the setpoint range. No number gives an empty compound; a number
     *  outside both ranges gives null. */
    private fun compound(n: Int?): Compound? = when {
        /**
         * No number means the switch-on alone, with nothing added to writes or parts.
         */
        n == null -> Compound(emptyList(), emptyList())
        /**
         * The fan range is tested first. 5 becomes fan level 5, 22 becomes a 22 °C setpoint, and 0
         * or 12 fall outside both ranges and give null.
         */
        n in FAN_MIN..FAN_MAX -> Compound(listOf(VoiceWrite("climate.fanLevel", n)), listOf(fanPart(n)))
        n in SETPOINT_MIN..SETPOINT_MAX -> Compound(listOf(VoiceWrite("climate.setpoint", n)), listOf(setpointPart(n)))
        else -> null
    }

    /**
     * The refusal names both ranges, fan 1–7 and 16–30 °C, because the spoken number could have
     * meant either.
     */
    private fun compoundOutOfRange() =
        CommandPlan.OutOfRange(say(
            Wording.VOICE_REFUSE_COMPOUND_RANGE,
            Say.Amount(FAN_MIN.toDouble(), Measure.PLAIN), Say.Amount(FAN_MAX.toDouble(), Measure.PLAIN),
            Say.Amount(SETPOINT_MIN.toDouble(), Measure.CELSIUS_WHOLE), Say.Amount(SETPOINT_MAX.toDouble(), Measure.CELSIUS_WHOLE),
        ))

    /** A climate key that isn't verified answers unavailable; otherwise it is a plain on/off
     *  switch. */
    private fun climateKey(
        intent: VoiceIntent, verified: Boolean, key: String, feature: Wording, turnOn: Boolean,
    ): CommandPlan {
        if (!verified) return CommandPlan.Unavailable(say(Wording.VOICE_REFUSE_MIRRORS_NOT_VERIFIED))
        // Maps turnOn to the write value: 1 for on, 0 for off.
        return onOff(intent, key, if (turnOn) 1 else 0, feature, turnOn)
    }

    /** Set the temperature — read back, then act. */
    private fun setpointPlan(intent: VoiceIntent, value: Int): CommandPlan.Executable {
        // Whole degrees Celsius. The same part fills the readback and the prompt.
        val part = setpointPart(value)
        return CommandPlan.Executable(
            intent,
            listOf(VoiceWrite("climate.setpoint", value)),
            readback = say(Wording.VOICE_READBACK_SETPOINT, part),
            confirm = ConfirmationKind.READBACK_THEN_ACT, prompt = say(Wording.VOICE_PROMPT_SET, part),
        )
    }

    /** Fan level, same rules as [setpointPlan]. */
    private fun fanPlan(intent: VoiceIntent, value: Int): CommandPlan.Executable {
        // The fan level is spoken as a plain number with no unit.
        val amount = Say.Amount(value.toDouble(), Measure.PLAIN)
        return CommandPlan.Executable(
            intent,
            listOf(VoiceWrite("climate.fanLevel", value)),
            readback = say(Wording.VOICE_READBACK_FAN, amount),
            confirm = ConfirmationKind.READBACK_THEN_ACT, prompt = say(Wording.VOICE_PROMPT_FAN, amount),
        )
    }

    // Fragments the confirmations are built from.
    private fun setpointPart(value: Int): Say = Say.Amount(value.toDouble(), Measure.CELSIUS_WHOLE)
    /**
     * Unlike setpointPart, the fan amount is wrapped in its own wording, so a joined list can tell
     * it apart from a temperature.
     */
    private fun fanPart(value: Int): Say = say(Wording.VOICE_PART_FAN, Say.Amount(value.toDouble(), Measure.PLAIN))

    /** Sets the blow direction. The climate is powered on first when the command asks to
     *  switch it on or acPower doesn't read as on. */
    private fun blow(
        intent: VoiceIntent,
        code: Int,
        part: Wording,
        command: ParsedCommand,
        snapshot: VehicleSnapshot?,
    ): CommandPlan {
        // An out-of-range number is refused before the snapshot is read, so no power write is
        // planned for a refused command.
        val compound = compound(command.number?.value) ?: return compoundOutOfRange()
        // A null snapshot, a missing acPower reading or any value other than 1 counts as not on.
        val climateOn = snapshot?.get("acPower")?.toInt() == CLIMATE_IS_ON
        // For example, "blow feet" with acPower reading 0 adds the power write even though the
        // command did not ask to switch on.
        val switchingOn = command.turnOn || !climateOn
        // Order: power first, then the direction, then any fan level or setpoint from the number.
        val writes = buildList {
            if (switchingOn) add(VoiceWrite("climate.power", 1))
            add(VoiceWrite("climate.blowDirection", code))
            addAll(compound.writes)
        }
        // The parts follow the writes one for one, so the readback names the climate only when the
        // power write is present.
        val parts = buildList {
            if (switchingOn) add(say(Wording.VOICE_FEATURE_CLIMATE))
            add(say(part))
            addAll(compound.parts)
        }
        // Which builder runs only changes the wording, "turning on" or "setting"; both read back
        // and then act.
        return if (switchingOn) turningOn(intent, writes, parts) else setting(intent, writes, parts)
    }

    /** A plain setting: read back, then act. */
    private fun setting(intent: VoiceIntent, writes: List<VoiceWrite>, parts: List<Say>): CommandPlan.Executable {
        // Combines the parts into one phrase used by both the readback and the prompt.
        val what = joined(parts)
        return CommandPlan.Executable(
            intent, writes, readback = say(Wording.VOICE_READBACK_SETTING, what),
            confirm = ConfirmationKind.READBACK_THEN_ACT, prompt = say(Wording.VOICE_PROMPT_SET, what),
        )
    }

    /** A switch-on with an optional climate number: the feature is on, and the number sets
     *  the fan level or temperature along with it. */
    private fun switchOnWithNumber(intent: VoiceIntent, write: VoiceWrite, feature: Wording, n: Int?): CommandPlan {
        // A number outside both ranges refuses the whole command, including the switch-on.
        val compound = compound(n) ?: return compoundOutOfRange()
        // The feature's own write comes first, then the compound writes.
        val writes = listOf(write) + compound.writes
        return turningOn(intent, writes, listOf(say(feature)) + compound.parts)
    }

    /** A switch-on of one or more parts: read back, then act. */
    private fun turningOn(intent: VoiceIntent, writes: List<VoiceWrite>, parts: List<Say>): CommandPlan.Executable {
        // Every caller passes at least one part, so joined() never sees an empty list.
        val what = joined(parts)
        return CommandPlan.Executable(
            intent, writes, readback = say(Wording.VOICE_READBACK_TURNING_ON, what),
            confirm = ConfirmationKind.READBACK_THEN_ACT, prompt = say(Wording.VOICE_PROMPT_TURN_ON, what),
        )
    }

    /** A single on/off write, read back with the feature named. */
    private fun onOff(intent: VoiceIntent, key: String, value: Int, feature: Wording, turnOn: Boolean): CommandPlan.Executable {
        // Both the readback and the prompt depend on turnOn; the write value comes from the
        // caller, since off is 0 for some keys and 2 for others.
        val what = say(feature)
        return CommandPlan.Executable(
            intent,
            listOf(VoiceWrite(key, value)),
            readback = say(if (turnOn) Wording.VOICE_READBACK_TURNING_ON else Wording.VOICE_READBACK_TURNING_OFF, what),
            confirm = ConfirmationKind.READBACK_THEN_ACT,
            prompt = say(if (turnOn) Wording.VOICE_PROMPT_TURN_ON else Wording.VOICE_PROMPT_TURN_OFF, what),
        )
    }

    /**
     * Folds from the left in pairs: [A, B, C] becomes pair(pair(A, B), C). reduce throws on an
     * empty list.
     */
    private fun joined(parts: List<Say>): Say = parts.reduce { acc, next -> say(Wording.LIST_PAIR, acc, next) }

    /** Steps the setpoint from the last reading, clamped to the setpoint range. */
    private fun relativeSetpoint(
        intent: VoiceIntent,
        snapshot: VehicleSnapshot?,
        step: Int,
    ): CommandPlan {
        // With no snapshot or no acSetpointC reading, the answer is Unavailable.
        val now = snapshot?.get("acSetpointC")?.toInt()
            ?: return CommandPlan.Unavailable(say(Wording.VOICE_ANSWER_UNAVAILABLE))
        // The result is clamped, not refused. At 30, "warmer" gives 31, which is clamped to 30 and
        // still read back as a plan.
        return setpointPlan(intent, (now + step).coerceIn(SETPOINT_MIN, SETPOINT_MAX))
    }

    /** The fan stops at the ends of its range — "up" at seven is seven, not a refusal. */
    private fun relativeFan(
        intent: VoiceIntent,
        snapshot: VehicleSnapshot?,
        step: Int,
    ): CommandPlan {
        // With no snapshot or no fanLevel reading, the answer is Unavailable.
        val now = snapshot?.get("fanLevel")?.toInt()
            ?: return CommandPlan.Unavailable(say(Wording.VOICE_ANSWER_UNAVAILABLE))
        // For example, fan 1 with "down" gives 0, which is clamped to 1.
        return fanPlan(intent, (now + step).coerceIn(FAN_MIN, FAN_MAX))
    }

    /** With no number, ask for one; out of range, refuse with the range. */
    private fun setpoint(intent: VoiceIntent, value: Int?): CommandPlan {
        if (value == null) {
            return CommandPlan.NeedsNumber(say(Wording.VOICE_CLARIFY_NUMBER))
        }
        // Bounds are inclusive: 16 and 30 pass, while 15 or 31 are refused with the range spoken
        // in whole degrees.
        if (value !in SETPOINT_MIN..SETPOINT_MAX) {
            return CommandPlan.OutOfRange(say(Wording.VOICE_REFUSE_SETPOINT_RANGE, Say.Amount(SETPOINT_MIN.toDouble(), Measure.CELSIUS_WHOLE), Say.Amount(SETPOINT_MAX.toDouble(), Measure.CELSIUS_WHOLE)))
        }
        return setpointPlan(intent, value)
    }

    /**
     * Same steps as setpoint(): ask for a level when none was spoken, refuse outside 1..7,
     * otherwise read back and act.
     */
    private fun fan(intent: VoiceIntent, value: Int?): CommandPlan {
        if (value == null) return CommandPlan.NeedsNumber(say(Wording.VOICE_CLARIFY_FAN_NUMBER))
        if (value !in FAN_MIN..FAN_MAX) {
            return CommandPlan.OutOfRange(say(Wording.VOICE_REFUSE_FAN_RANGE, Say.Amount(FAN_MIN.toDouble(), Measure.PLAIN), Say.Amount(FAN_MAX.toDouble(), Measure.PLAIN)))
        }
        return fanPlan(intent, value)
    }

    /**
     * The two intents differ in confirmation: fold needs an explicit yes, while unfold is read
     * back and acted on.
     */
    private fun mirrors(intent: VoiceIntent): CommandPlan =
        if (intent == VoiceIntent.MIRRORS_FOLD) {
            askFirst(intent, listOf(VoiceWrite("mirrors.fold", MIRRORS_FOLD_VALUE)), say(Wording.VOICE_CONFIRM_MIRRORS_FOLD))
        } else {
            CommandPlan.Executable(intent, listOf(VoiceWrite("mirrors.fold", MIRRORS_UNFOLD_VALUE)), say(Wording.VOICE_READBACK_MIRRORS_UNFOLD), ConfirmationKind.READBACK_THEN_ACT, say(Wording.VOICE_CONFIRM_MIRRORS_UNFOLD))
        }

    /** Sunshade open asks (explicit "Yes") and close is read back; an open with a number and
     *  anything else is refused. */
    private fun sunshade(command: ParsedCommand): CommandPlan {
        // Branches on the command's own intent, since the three sunshade intents share this
        // builder.
        val intent = command.intent
        // Built once and returned by every refusing branch.
        val refused = CommandPlan.Unavailable(say(Wording.VOICE_REFUSE_SUNSHADE_NOT_VERIFIED))
        return when (intent) {
            // An opening with a number is refused; only a plain open is asked about.
            VoiceIntent.SUNSHADE_OPEN ->
                if (command.number != null) refused
                else askFirst(intent, listOf(VoiceWrite("sunshade.command", SUNSHADE_OPEN_VALUE)), sunshadeOpeningQuestion())
            VoiceIntent.SUNSHADE_CLOSE ->
                closing(intent, listOf(VoiceWrite("sunshade.command", SUNSHADE_CLOSE_VALUE)), Wording.VOICE_FEATURE_SUNSHADE)
            else ->
                refused
        }
    }

    /**
     * Uses the generic opening question with the sunroof named.
     */
    fun sunroofOpeningQuestion(): Say = say(Wording.VOICE_CONFIRM_OPENING, say(Wording.VOICE_FEATURE_SUNROOF))

    /**
     * Uses the generic opening question with the sunshade named.
     */
    fun sunshadeOpeningQuestion(): Say = say(Wording.VOICE_CONFIRM_OPENING, say(Wording.VOICE_FEATURE_SUNSHADE))

    /**
     * Uses the generic opening question with the trunk named.
     */
    fun trunkOpeningQuestion(): Say = say(Wording.VOICE_CONFIRM_OPENING, say(Wording.VOICE_FEATURE_TRUNK))
}
