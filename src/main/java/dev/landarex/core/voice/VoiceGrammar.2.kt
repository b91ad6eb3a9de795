package dev.landarex.core.voice

class VoiceGrammar {

    /**
     * These fields belong to the companion object, so every VoiceGrammar instance shares them and
     * one assignment affects all instances.
     */
    companion object {
        // ── Dizionari ───────────────────────────────────────────────────────
        private val AFFIRM_WORDS = setOf(
            "да", "ок", "окей", "давай", "давайте", "подтверждаю", "ага",
            "угу", "хорошо", "конечно", "верно", "правильно",
            "можно", "делай", "выполняй",
        )

        /**
         * Each verb is listed separately as imperative, infinitive and polite-plural forms, so a
         * new verb needs every form added.
         */
        private val ON_WORDS = setOf(
            "включи", "включить", "включай", "включите", "запусти", "запустить",
        )
        /**
         * Both the "выключ-" and "отключ-" families are listed, so either one reads as an off
         * command.
         */
        private val OFF_WORDS = setOf(
            "выключи", "выключить", "выключай", "выключите",
            "отключи", "отключить", "отключай", "отключите",
        )
        /**
         * Besides verbs, this set holds the noun "отмена" and the bare words "хватит" and "стоп",
         * plus the "погас-" forms meaning put out.
         */
        private val STOP_WORDS = setOf(
            "останови", "остановить", "остановите", "прекрати", "прекратить", "прекратите",
            "хватит", "стоп", "отмени", "отменить", "отмените", "отмена", "отставить",
            "погаси", "погасить", "погасите",
        )

        /**
         * "unk" is not a Russian word but sits with the fillers, so it gets the same treatment as
         * they do.
         */
        private val FILLER_WORDS = setOf("ну", "пожалуйста", "так", "же", "уж", "unk")

        /**
         * This set holds only the single form "машине", with no other case forms.
         */
        private val WHERE_WORDS = setOf("машине")

        /**
         * Reading any lateinit field before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var PHRASES: List<Phrase>

        private lateinit var VERB_FAMILIES: List<Set<String>>

        private lateinit var ACTION_VERBS: Set<String>

        private lateinit var PROMPT_VERBS: Map<VoiceIntent, Set<String>>

        private lateinit var PROMPT_WORDS: Map<VoiceIntent, Set<String>>
        private lateinit var OWN_WORDS: Map<VoiceIntent, Set<String>>

        private lateinit var CANCEL_WORDS: Set<String>

        private lateinit var TAKE_AWAY_WORDS: Set<String>

        private lateinit var FOG_WORDS: Set<String>

        private lateinit var CORRECTION_WORDS: Set<String>

        private lateinit var GENERIC_VERBS: Set<String>

        // Valori calcolati al primo uso.
        private lateinit var verbLikeDelegate: Lazy<*>

        /**
         * The star projection leaves the held type unstated, so a reader must cast the value
         * before using it.
         */
        private lateinit var namelessDelegate: Lazy<*>

        /**
         * The off map yields an OffTarget while the on map yields a VoiceIntent, so the two are
         * not mirror images.
         */
        private lateinit var OFF_COUNTERPART: Map<VoiceIntent, OffTarget>
        private lateinit var ON_COUNTERPART: Map<VoiceIntent, VoiceIntent>

        // ── Porta/serrature ─────────────────────────────────────────────────
        private lateinit var LOCK_VERBS: Set<String>
        private lateinit var UNLOCK_VERBS: Set<String>
        private lateinit var OPEN_VERBS: Set<String>
        private lateinit var CLOSE_VERBS: Set<String>
        private lateinit var DOOR_WORDS: Set<String>
        private lateinit var WINDOW_WORDS: Set<String>
        private lateinit var ROOF_WORDS: Set<String>
        private lateinit var BOOT_WORDS: Set<String>
        private lateinit var SHADE_WORDS: Set<String>
        private lateinit var SUNSHADE_INTENTS: Set<VoiceIntent>
        private lateinit var FOLD_VERBS: Set<String>
        private lateinit var UNFOLD_VERBS: Set<String>
        private lateinit var MIRROR_PART_WORDS: Set<String>
        private lateinit var WINDOW_INTENTS: Set<VoiceIntent>
        private lateinit var PERCENT_WORDS: Set<String>

        private lateinit var HALF_WORDS: Set<String>

        private lateinit var VENTILATE_WORDS: Set<String>

        private lateinit var VENT_WORDS: Set<String>
        private lateinit var REAR_WINDOW_WORDS: Set<String>
        private lateinit var FRONT_WINDOW_WORDS: Set<String>
        private lateinit var PASSENGER_WORDS: Set<String>
        private lateinit var DRIVER_WORDS: Set<String>
        private lateinit var TO_PASSENGER: Map<VoiceIntent, VoiceIntent>
        private lateinit var TO_DRIVER: Map<VoiceIntent, VoiceIntent>

        // ── Riscaldatori ────────────────────────────────────────────────────
        private lateinit var GENERAL_HEATERS: Set<VoiceIntent>
        private lateinit var SEAT_HEATERS: Set<VoiceIntent>
        private lateinit var HEATER_FAMILY: Set<VoiceIntent>
        private lateinit var HEATER_OFFS: Set<VoiceIntent>
        private lateinit var HEATER_WORDS: Set<String>
        private lateinit var WHEEL_WORDS: Set<String>
        private lateinit var SEAT_WORDS: Set<String>
        private lateinit var WINDSCREEN_WORDS: Set<String>
        private lateinit var MIRROR_WORDS: Set<String>
        private lateinit var FRONT_WORDS: Set<String>
        private lateinit var REAR_WORDS: Set<String>
        private lateinit var GLASS_WORDS: Set<String>

        private lateinit var MAX_WORDS: Set<String>

        private lateinit var HEAT_UP_WORDS: Set<String>

        // ── Climatizzazione ─────────────────────────────────────────────────
        private lateinit var COMPRESSOR_WORDS: Set<String>
        private lateinit var AUTO_WORDS: Set<String>
        private lateinit var MANUAL_WORDS: Set<String>
        private lateinit var MODE_WORDS: Set<String>
        private lateinit var VENTILATION_WORDS: Set<String>

        private lateinit var DUO_WORDS: Set<String>

        private lateinit var ZONE_WORDS: Set<String>

        private lateinit var CLIMATE_AUTO: Map<VoiceIntent, VoiceIntent>

        private lateinit var SEAT_VENT_INTENTS: Set<VoiceIntent>

        private lateinit var BLOW_INTENTS: Set<VoiceIntent>

        private lateinit var SPEC_26_INTENTS: Set<VoiceIntent>

        private lateinit var DIRECTED: Set<VoiceIntent>

        private lateinit var FACE_WORDS: Set<String>

        private lateinit var FEET_WORDS: Set<String>

        private lateinit var SCREEN_WORDS: Set<String>
    }
}
