/*
 * Builds the list of commands the AI assistant may route. The list comes from voice intents of the
 * COMFORT class that the command toggles allow. premium walks every VoiceIntent in declaration
 * order and keeps the allowed Comfort ones. It pairs each with an id, a Russian phrase for the
 * model and a slot shape. enabled then drops the climate-key intents from that list. The range
 * constants and window-set keys describe the slot values the phrases offer the model, and nothing
 * is cached: each call rebuilds the list from the current toggles and the given overrides.
 */
package dev.landarex.core.ai

import dev.landarex.core.safety.WindowSet
import dev.landarex.core.voice.VoiceClass
import dev.landarex.core.voice.VoiceCommand
import dev.landarex.core.voice.VoiceCommandToggles
import dev.landarex.core.voice.VoiceGrammar
import dev.landarex.core.voice.VoiceIntent

/**
 * The AI assistant's catalogue of controllable commands, taken from the Comfort-family voice
 * intents. Each command carries a routing id, a phrase for the model and a slot shape; the
 * enabled-command toggles can withhold commands.
 */
object AssistantCommands {
    /** Window-set ids the model may use in the `windows` slot. */
    val WINDOW_SET_IDS: Map<String, WindowSet> = mapOf(
        "all" to WindowSet.ALL,
        "driver" to WindowSet.DRIVER,
        "passenger" to WindowSet.PASSENGER,
        "front" to WindowSet.FRONT,
        "rear" to WindowSet.REAR,
    )

    /** Fan level 1…7. */
    val NUMBER_RANGE_FAN: IntRange = 1..7

    /** Temperature 16…30. */
    val NUMBER_RANGE_SETPOINT: IntRange = 16..30

    /** Open degree 10…100. */
    val PERCENT_RANGE: IntRange = 10..100

    /** The enabled Comfort-family commands, without the climate-key intents. */
    fun enabled(overrides: Map<VoiceCommand, Boolean> = emptyMap()): List<AssistantCommand> =
        premium(overrides).filter { it.intent !in VoiceGrammar.CLIMATE_KEY_INTENTS }

    /** All enabled Comfort-family commands, the climate-key intents included. */
    fun premium(overrides: Map<VoiceCommand, Boolean> = emptyMap()): List<AssistantCommand> {
        // The toggle set is resolved once from the overrides and then reused for every intent in
        // the filter, so all intents are judged against the same set within one call.
        val enabled = VoiceCommandToggles.enabledCommands(overrides)
        // The result keeps the declaration order of VoiceIntent.entries. An intent that is not
        // COMFORT, or that the toggles refuse, produces no AssistantCommand at all, so an empty
        // toggle set yields an empty list.
        return VoiceIntent.entries
            .filter { it.voiceClass == VoiceClass.COMFORT && VoiceCommandToggles.allows(it, enabled) }
            .map { AssistantCommand(it, idOf(it), description(it), slotShape(it)) }
    }

    /**
     * The routing id is the enum name lowercased, so SET_FAN becomes "set_fan". The fallback
     * phrase in description uses the same form.
     */
    fun idOf(intent: VoiceIntent): String = intent.name.lowercase()

    /**
     * Every intent not listed falls to NONE. An intent whose phrase promises a slot needs a case
     * here too, or the model's value has no declared shape.
     */
    fun slotShape(intent: VoiceIntent): SlotShape = when (intent) {
        VoiceIntent.SET_TEMPERATURE -> SlotShape.SETPOINT
        VoiceIntent.SET_FAN -> SlotShape.FAN
        // COMPOUND covers the intents whose phrase allows an optional number that may mean either
        // a fan level or a setpoint. For example, CLIMATE_ON with 5 fits NUMBER_RANGE_FAN, and
        // with 22 it fits NUMBER_RANGE_SETPOINT.
        VoiceIntent.CLIMATE_ON, VoiceIntent.FRONT_DEFROST_ON, VoiceIntent.BLOW_FACE,
        VoiceIntent.BLOW_FACE_FEET, VoiceIntent.BLOW_FEET, VoiceIntent.BLOW_FEET_SCREEN,
        VoiceIntent.BLOW_SCREEN -> SlotShape.COMPOUND
        // Closing and opening get separate shapes because only opening also accepts a percent or
        // an amount, as its phrase below states.
        VoiceIntent.WINDOWS_CLOSE -> SlotShape.WINDOWS_CLOSE
        VoiceIntent.WINDOWS_OPEN -> SlotShape.WINDOWS_OPEN
        else -> SlotShape.NONE
    }

    /** What the model matches phrases against, in Russian. */
    fun description(intent: VoiceIntent): String = when (intent) {
        // The ranges written into these phrases repeat NUMBER_RANGE_FAN (1–7) and
        // NUMBER_RANGE_SETPOINT (16–30) as text. Changing a constant means editing every phrase
        // that quotes it, including the "как у климата" ones that refer back to this line.
        VoiceIntent.CLIMATE_ON -> "включить климат (number: скорость обдува 1–7 или температура 16–30, можно без него)"
        VoiceIntent.SET_TEMPERATURE -> "поставить температуру (number 16–30)"
        VoiceIntent.SET_FAN -> "поставить скорость обдува (number 1–7)"
        VoiceIntent.CLIMATE_OFF -> "выключить климат"
        VoiceIntent.WARMER -> "сделать на градус теплее"
        VoiceIntent.COOLER -> "сделать на градус прохладнее"
        VoiceIntent.FAN_UP -> "обдув сильнее"
        VoiceIntent.FAN_DOWN -> "обдув слабее"
        VoiceIntent.FAN_MAX -> "обдув на максимум"
        VoiceIntent.FAN_MIN -> "обдув на минимум"
        VoiceIntent.MAX_COOLING -> "максимальное охлаждение"
        VoiceIntent.MAX_HEATING -> "максимальный обогрев: тридцать градусов и максимальный обдув"
        VoiceIntent.RECIRCULATION_ON -> "включить рециркуляцию"
        VoiceIntent.RECIRCULATION_OFF -> "выключить рециркуляцию"
        VoiceIntent.BLOW_FACE -> "обдув в лицо (number как у климата, можно без него)"
        VoiceIntent.BLOW_FEET -> "обдув в ноги (number как у климата, можно без него)"
        VoiceIntent.BLOW_FACE_FEET -> "обдув в лицо и в ноги (number как у климата, можно без него)"
        VoiceIntent.BLOW_SCREEN -> "обдув на стекло (number как у климата, можно без него)"
        VoiceIntent.BLOW_FEET_SCREEN -> "обдув в ноги и на стекло (number как у климата, можно без него)"
        VoiceIntent.FRONT_DEFROST_ON -> "включить обдув лобового стекла (number как у климата, можно без него)"
        VoiceIntent.FRONT_DEFROST_OFF -> "выключить обдув лобового стекла"
        VoiceIntent.REAR_DEFROST_ON -> "включить обогрев заднего стекла"
        VoiceIntent.REAR_DEFROST_OFF -> "выключить обогрев заднего стекла"
        VoiceIntent.SEAT_HEAT_DRIVER_ON -> "включить подогрев сиденья водителя"
        VoiceIntent.SEAT_HEAT_DRIVER_OFF -> "выключить подогрев сиденья водителя"
        VoiceIntent.SEAT_HEAT_PASSENGER_ON -> "включить подогрев сиденья пассажира"
        VoiceIntent.SEAT_HEAT_PASSENGER_OFF -> "выключить подогрев сиденья пассажира"
        VoiceIntent.CABIN_LIGHT_ON -> "включить свет в салоне"
        VoiceIntent.CABIN_LIGHT_OFF -> "выключить свет в салоне"
        VoiceIntent.SUNROOF_CLOSE -> "закрыть люк"
        VoiceIntent.SUNROOF_OPEN -> "открыть люк"
        VoiceIntent.SUNSHADE_OPEN -> "открыть шторку люка"
        VoiceIntent.SUNSHADE_CLOSE -> "закрыть шторку люка"
        VoiceIntent.SUNSHADE_STOP -> "остановить шторку люка"
        VoiceIntent.TRUNK_OPEN -> "открыть багажник"
        VoiceIntent.TRUNK_CLOSE -> "закрыть багажник"
        VoiceIntent.MIRRORS_FOLD -> "сложить зеркала"
        VoiceIntent.MIRRORS_UNFOLD -> "разложить зеркала"
        VoiceIntent.LOCK_DOORS -> "запереть машину"
        VoiceIntent.AUTO_ON -> "включить автоматический режим климата"
        VoiceIntent.AUTO_OFF -> "выключить автоматический режим: ручной режим климата"
        VoiceIntent.SEAT_VENT_DRIVER_ON -> "включить вентиляцию сиденья водителя"
        VoiceIntent.SEAT_VENT_DRIVER_OFF -> "выключить вентиляцию сиденья водителя"
        VoiceIntent.SEAT_VENT_PASSENGER_ON -> "включить вентиляцию сиденья пассажира"
        VoiceIntent.SEAT_VENT_PASSENGER_OFF -> "выключить вентиляцию сиденья пассажира"
        VoiceIntent.AC_ON -> "включить компрессор кондиционера"
        VoiceIntent.AC_OFF -> "выключить компрессор кондиционера"
        VoiceIntent.VENT_ON -> "включить вентиляцию салона"
        VoiceIntent.VENT_OFF -> "выключить вентиляцию салона"
        VoiceIntent.DUO_ON -> "включить раздельный климат"
        VoiceIntent.DUO_OFF -> "выключить раздельный климат"
        // The window keys listed in the phrase are exactly the keys of WINDOW_SET_IDS, so adding a
        // WindowSet key means updating both this phrase and the one that follows.
        VoiceIntent.WINDOWS_CLOSE -> "закрыть окна (windows: all|driver|passenger|front|rear)"
        // The percent bounds repeat PERCENT_RANGE. Both the windows and percent/amount slots are
        // marked optional here. Intents with no case in this when fall back to their lowercase
        // enum name as the phrase.
        VoiceIntent.WINDOWS_OPEN -> "открыть окна (windows: all|driver|passenger|front|rear; percent 10–100 или amount half|vent, можно без них)"
        else -> intent.name.lowercase()
    }
}
