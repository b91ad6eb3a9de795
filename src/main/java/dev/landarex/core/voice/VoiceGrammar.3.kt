package dev.landarex.core.voice

object VoiceGrammar {

    /** Every phrase of every rule, flattened. */
    private val PHRASES: List<Phrase> = RULES.flatMap { rule ->
        rule.phrases.map { raw ->
            val words = RussianText.normalise(raw).split(' ')
            Phrase(rule.intent, RussianText.canonical(significant(words).joinToString(" ")), words.toSet())
        }
    }

    /** Verb families: words inside one set are interchangeable. */
    val VERB_FAMILIES: List<Set<String>> = listOf(
        setOf("", "", "", "", "", "", "", "", ""),
        setOf("", "", "", "", ""),
        setOf("", "", "", "", "", "", "", ""),
        setOf("", "", ""),
        setOf("", "", ""),
        ON_WORDS,
        OFF_WORDS,
        setOf("", "", "", "", "", "", ""),
    )

    /** Every word of every verb family. */
    val ACTION_VERBS: Set<String> = VERB_FAMILIES.flatten().toSet()

    /** Extra verbs an intent's prompt may carry; counted among that intent's own words. */
    val PROMPT_VERBS: Map<VoiceIntent, Set<String>> = mapOf(
        VoiceIntent.MAX_HEATING to setOf("", "", ""),
    )

    /** Extra words an intent's prompt may carry; counted among that intent's own words. */
    val PROMPT_WORDS: Map<VoiceIntent, Set<String>> = mapOf(
        VoiceIntent.MAX_HEATING to setOf("", "", "", ""),
    )

    /**
     * Every intent's own words: the tokens of its phrases, every verb family one of those tokens
     * belongs to, and its prompt words and verbs.
     */
    val OWN_WORDS: Map<VoiceIntent, Set<String>> = RULES.groupBy { it.intent }
        .mapValues { (intent, rules) ->
            val words = rules.flatMap { it.phrases }
                .flatMap { RussianText.normalise(it).split(' ') }
                .filter { it.isNotEmpty() }
                .toSet()
            val families = VERB_FAMILIES.filter { family -> family.any { it in words } }.flatten().toSet()
            (words + families + PROMPT_WORDS[intent].orEmpty() + PROMPT_VERBS[intent].orEmpty())
        }

    val CANCEL_WORDS: Set<String> = setOf(
        "", "", "", "", "", "", "",
        "", "", "", "", "",
    ) + STOP_WORDS

    val TAKE_AWAY_WORDS: Set<String> = setOf("", "")

    val FOG_WORDS: Set<String> = setOf(
        "", "", "", "", "", "", "", "",
    )

    val CORRECTION_WORDS: Set<String> = setOf("")

    val GENERIC_VERBS: Set<String> = setOf(
        "", "", "", "", "", "", "", "", "", "",
    )

    /** Every verb-like word, normalised. */
    private val VERB_LIKE: Set<String> by lazy {
        (ACTION_VERBS + CANCEL_WORDS + TAKE_AWAY_WORDS + FOG_WORDS + CORRECTION_WORDS + GENERIC_VERBS)
            .map(RussianText::normalise).toSet()
    }

    /** Every intent's own word plus every verb-like word. */
    private val NAMELESS: Set<String> by lazy {
        OWN_WORDS.values.flatten().toSet() + VERB_LIKE
    }

    /** The off-counterpart of each on-intent; [OffTarget.exact] marks a true on/off pair. */
    val OFF_COUNTERPART: Map<VoiceIntent, OffTarget> = buildMap {
        put(VoiceIntent.CLIMATE_ON, OffTarget(VoiceIntent.CLIMATE_OFF, exact = true))
        put(VoiceIntent.RECIRCULATION_ON, OffTarget(VoiceIntent.RECIRCULATION_OFF, exact = true))
        put(VoiceIntent.FRONT_DEFROST_ON, OffTarget(VoiceIntent.FRONT_DEFROST_OFF, exact = true))
        put(VoiceIntent.REAR_DEFROST_ON, OffTarget(VoiceIntent.REAR_DEFROST_OFF, exact = true))
        put(VoiceIntent.SEAT_HEAT_DRIVER_ON, OffTarget(VoiceIntent.SEAT_HEAT_DRIVER_OFF, exact = true))
        put(VoiceIntent.SEAT_HEAT_PASSENGER_ON, OffTarget(VoiceIntent.SEAT_HEAT_PASSENGER_OFF, exact = true))
        put(VoiceIntent.CABIN_LIGHT_ON, OffTarget(VoiceIntent.CABIN_LIGHT_OFF, exact = true))
        put(VoiceIntent.BLOW_SCREEN, OffTarget(VoiceIntent.FRONT_DEFROST_OFF, exact = false))
        for (intent in listOf(
            VoiceIntent.BLOW_FACE, VoiceIntent.BLOW_FACE_FEET, VoiceIntent.BLOW_FEET, VoiceIntent.BLOW_FEET_SCREEN,
            VoiceIntent.MAX_COOLING, VoiceIntent.FAN_MAX, VoiceIntent.FAN_MIN, VoiceIntent.SET_FAN,
            VoiceIntent.FAN_UP, VoiceIntent.FAN_DOWN,
        )) {
            put(intent, OffTarget(VoiceIntent.CLIMATE_OFF, exact = false))
        }
        put(VoiceIntent.MAX_HEATING, OffTarget(VoiceIntent.CLIMATE_OFF, exact = false))
        put(VoiceIntent.AUTO_ON, OffTarget(VoiceIntent.AUTO_OFF, exact = true))
        put(VoiceIntent.AC_ON, OffTarget(VoiceIntent.AC_OFF, exact = true))
        put(VoiceIntent.VENT_ON, OffTarget(VoiceIntent.VENT_OFF, exact = true))
        put(VoiceIntent.DUO_ON, OffTarget(VoiceIntent.DUO_OFF, exact = true))
        put(VoiceIntent.SEAT_VENT_DRIVER_ON, OffTarget(VoiceIntent.SEAT_VENT_DRIVER_OFF, exact = true))
        put(VoiceIntent.SEAT_VENT_PASSENGER_ON, OffTarget(VoiceIntent.SEAT_VENT_PASSENGER_OFF, exact = true))
    }

    /** Each exact off-counterpart mapped back to its on-intent. */
    val ON_COUNTERPART: Map<VoiceIntent, VoiceIntent> = OFF_COUNTERPART.filterValues { it.exact }
        .entries.associate { (on, off) -> off.intent to on }

    val LOCK_VERBS: Set<String> = VERB_FAMILIES[1] + VERB_FAMILIES[2]
    val UNLOCK_VERBS: Set<String> = VERB_FAMILIES[0] + VERB_FAMILIES[7]
    val OPEN_VERBS: Set<String> = VERB_FAMILIES[0] + VERB_FAMILIES[3]
    val CLOSE_VERBS: Set<String> = VERB_FAMILIES[1] + VERB_FAMILIES[4]

    val DOOR_WORDS: Set<String> = setOf("", "", "", "", "", "", "")
    val WINDOW_WORDS: Set<String> = setOf("", "", "", "", "", "", "")
    val ROOF_WORDS: Set<String> = setOf("", "", "")
    val BOOT_WORDS: Set<String> = setOf("", "")
    val SHADE_WORDS: Set<String> = setOf("", "", "", "", "", "", "", "")

    val SUNSHADE_INTENTS: Set<VoiceIntent> = setOf(VoiceIntent.SUNSHADE_OPEN, VoiceIntent.SUNSHADE_CLOSE, VoiceIntent.SUNSHADE_STOP)

    private val FOLD_VERBS: Set<String> = setOf("", "", "", "", "")
    private val UNFOLD_VERBS: Set<String> = setOf("", "", "", "", "")

    private val MIRROR_PART_WORDS: Set<String> = setOf(
        "", "", "", "", "", "",
    )

    val WINDOW_INTENTS: Set<VoiceIntent> = setOf(VoiceIntent.WINDOWS_OPEN, VoiceIntent.WINDOWS_CLOSE)

    val PERCENT_WORDS: Set<String> = setOf("", "", "", "")
    private val HALF_WORDS: Set<String> = setOf("", "", "")
    private val VENTILATE_WORDS: Set<String> = setOf("", "", "", "")
    private val VENT_WORDS: Set<String> = VENTILATE_WORDS + setOf("", "", "", "", "", "", "", "")

    private val REAR_WINDOW_WORDS: Set<String> = setOf(
        "", "", "", "", "", "", "", "",
    )
    private val FRONT_WINDOW_WORDS: Set<String> = setOf("", "", "", "", "", "", "", "")

    private val PASSENGER_WORDS: Set<String> = setOf("", "", "", "", "", "")
    private val DRIVER_WORDS: Set<String> = setOf("", "", "", "", "", "", "", "")

    /** Driver-side seat intents mapped to their passenger-side twins. */
    val TO_PASSENGER: Map<VoiceIntent, VoiceIntent> = mapOf(
        VoiceIntent.SEAT_HEAT_DRIVER_ON to VoiceIntent.SEAT_HEAT_PASSENGER_ON,
        VoiceIntent.SEAT_HEAT_DRIVER_OFF to VoiceIntent.SEAT_HEAT_PASSENGER_OFF,
        VoiceIntent.SEAT_VENT_DRIVER_ON to VoiceIntent.SEAT_VENT_PASSENGER_ON,
        VoiceIntent.SEAT_VENT_DRIVER_OFF to VoiceIntent.SEAT_VENT_PASSENGER_OFF,
    )
    val TO_DRIVER: Map<VoiceIntent, VoiceIntent> = TO_PASSENGER.entries.associate { (d, p) -> p to d }

    private val GENERAL_HEATERS: Set<VoiceIntent> = setOf(
        VoiceIntent.CLIMATE_ON, VoiceIntent.CLIMATE_OFF, VoiceIntent.WARMER, VoiceIntent.REFUSE_WHEEL_HEAT,
    )
    private val SEAT_HEATERS: Set<VoiceIntent> = setOf(
        VoiceIntent.SEAT_HEAT_DRIVER_ON, VoiceIntent.SEAT_HEAT_DRIVER_OFF,
        VoiceIntent.SEAT_HEAT_PASSENGER_ON, VoiceIntent.SEAT_HEAT_PASSENGER_OFF,
    )
    private val HEATER_FAMILY: Set<VoiceIntent> = GENERAL_HEATERS + SEAT_HEATERS + setOf(
        VoiceIntent.FRONT_DEFROST_ON, VoiceIntent.FRONT_DEFROST_OFF,
        VoiceIntent.REAR_DEFROST_ON, VoiceIntent.REAR_DEFROST_OFF,
    )
    private val HEATER_OFFS: Set<VoiceIntent> = setOf(
        VoiceIntent.CLIMATE_OFF, VoiceIntent.FRONT_DEFROST_OFF, VoiceIntent.REAR_DEFROST_OFF,
        VoiceIntent.SEAT_HEAT_DRIVER_OFF, VoiceIntent.SEAT_HEAT_PASSENGER_OFF,
    )

    val HEATER_WORDS: Set<String> = setOf("", "", "", "", "", "", "", "")
    private val WHEEL_WORDS: Set<String> = setOf("", "", "")
    private val SEAT_WORDS: Set<String> = setOf("", "", "", "", "")
    private val WINDSCREEN_WORDS: Set<String> = setOf("", "")
    private val MIRROR_WORDS: Set<String> = setOf("", "")

    private val FRONT_WORDS: Set<String> = setOf("", "", "", "") + WINDSCREEN_WORDS
    private val REAR_WORDS: Set<String> = setOf("", "", "", "", "") + MIRROR_WORDS

    val GLASS_WORDS: Set<String> = setOf("", "", "", "")

    private val MAX_WORDS: Set<String> = setOf(
        "", "", "", "", "", "",
    )

    private val HEAT_UP_WORDS: Set<String> = setOf("", "", "", "", "", "", "", "", "", "", "")
    private val COMPRESSOR_WORDS: Set<String> = setOf("", "", "", "", "", "")

    val AUTO_WORDS: Set<String> = setOf("", "", "", "", "", "", "")
    val MANUAL_WORDS: Set<String> = setOf("", "", "")
    val MODE_WORDS: Set<String> = setOf("", "", "")
    val VENTILATION_WORDS: Set<String> = setOf("", "", "", "")
    val DUO_WORDS: Set<String> = setOf("", "", "", "", "", "")
    val ZONE_WORDS: Set<String> = setOf("", "")

    /** Climate on/off mapped to auto on/off. */
    val CLIMATE_AUTO: Map<VoiceIntent, VoiceIntent> = mapOf(
        VoiceIntent.CLIMATE_ON to VoiceIntent.AUTO_ON,
        VoiceIntent.CLIMATE_OFF to VoiceIntent.AUTO_OFF,
    )

    private val SEAT_VENT_INTENTS: Set<VoiceIntent> = setOf(
        VoiceIntent.SEAT_VENT_DRIVER_ON, VoiceIntent.SEAT_VENT_DRIVER_OFF,
        VoiceIntent.SEAT_VENT_PASSENGER_ON, VoiceIntent.SEAT_VENT_PASSENGER_OFF,
    )

    val SPEC_26_INTENTS: Set<VoiceIntent> = SEAT_VENT_INTENTS + setOf(
        VoiceIntent.MAX_HEATING, VoiceIntent.AUTO_ON, VoiceIntent.AUTO_OFF, VoiceIntent.AC_ON, VoiceIntent.AC_OFF,
        VoiceIntent.VENT_ON, VoiceIntent.VENT_OFF, VoiceIntent.DUO_ON, VoiceIntent.DUO_OFF,
    )

    val DIRECTED: Set<VoiceIntent> = setOf(
        VoiceIntent.CLIMATE_ON, VoiceIntent.SET_FAN,
        VoiceIntent.BLOW_FACE, VoiceIntent.BLOW_FACE_FEET, VoiceIntent.BLOW_FEET,
        VoiceIntent.BLOW_FEET_SCREEN, VoiceIntent.BLOW_SCREEN,
    )

    val BLOW_INTENTS: Set<VoiceIntent> = setOf(
        VoiceIntent.BLOW_FACE, VoiceIntent.BLOW_FACE_FEET, VoiceIntent.BLOW_FEET,
        VoiceIntent.BLOW_FEET_SCREEN, VoiceIntent.BLOW_SCREEN,
    )
    private val FACE_WORDS: Set<String> = setOf("", "", "")
    private val FEET_WORDS: Set<String> = setOf("", "", "", "")
    private val SCREEN_WORDS: Set<String> = setOf("", "", "", "", "")
}
