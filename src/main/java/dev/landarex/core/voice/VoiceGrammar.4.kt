package dev.landarex.core.voice

/**
 * Word sets and the rules that pick a [VoiceIntent] out of recognised words.
 */
object VoiceGrammar {

    private val FILLER_WORDS = setOf("ну", "пожалуйста", "так", "же", "уж", "unk")

    private val ACTION_VERBS: Set<String>

    private val CANCEL_WORDS: Set<String>

    private val TAKE_AWAY_WORDS: Set<String>
    private val CORRECTION_WORDS: Set<String>
    private val GENERIC_VERBS: Set<String>
    private val VERB_LIKE by lazy { ACTION_VERBS + STOP_WORDS + TAKE_AWAY_WORDS + GENERIC_VERBS }

    /** Every word that cannot name a command, so that only a new subject carries one. */
    private val NAMELESS by lazy {
        // Built lazily because PERCENT_WORDS is declared further down, and an eager initialiser
        // would read it before the object sets it.
        VERB_LIKE + CANCEL_WORDS + AFFIRM_WORDS + CORRECTION_WORDS + FILLER_WORDS + PERCENT_WORDS +
            arrayOf("все", "это", "еще").toSet()
    }

    private val LOCK_VERBS: Set<String>
    private val UNLOCK_VERBS: Set<String>

    private val DOOR_WORDS: Set<String>
    private val WINDOW_WORDS: Set<String>
    private val ROOF_WORDS: Set<String>
    private val BOOT_WORDS: Set<String>
    private val PERCENT_WORDS: Set<String>
    private val PASSENGER_WORDS: Set<String>
    private val DRIVER_WORDS: Set<String>
    private val WHEEL_WORDS: Set<String>
    private val SEAT_WORDS: Set<String>
    private val WINDSCREEN_WORDS: Set<String>
    private val MIRROR_WORDS: Set<String>
    private val GLASS_WORDS: Set<String>
    private val MAX_WORDS: Set<String>
    private val HEAT_UP_WORDS: Set<String>
    private val COMPRESSOR_WORDS: Set<String>
    private val MANUAL_WORDS: Set<String>
    private val MODE_WORDS: Set<String>
    private val VENTILATION_WORDS: Set<String>

    private val DUO_WORDS: Set<String>
    private val ZONE_WORDS: Set<String>
    private val AUTO_WORDS: Set<String>

    private val SEAT_VENT_INTENTS: Set<VoiceIntent>

    // ── power and locks ─────────────────────────────────────────────────

    /**
     * Settles a lock or unlock verb against the doors.
     *
     * A door intent first yields to an opening the words name. When exactly one of a lock or an
     * unlock verb is heard, a door intent, or doors named without a window, roof or boot, becomes
     * [VoiceIntent.LOCK_DOORS] or [VoiceIntent.REFUSE_UNLOCK] by that verb.
     */
    private fun doorSlot(intent: VoiceIntent, words: List<String>): VoiceIntent {
        if (intent == VoiceIntent.REFUSE_UNLOCK || intent == VoiceIntent.LOCK_DOORS) {
            openingNamed(words)?.let { return it }
        }
        val says = words.any { it in LOCK_VERBS }
        val unsays = words.any { it in UNLOCK_VERBS }
        // Hearing both verbs, or neither, gives no ruling, so the intent stands; "lock, unlock the
        // doors" changes nothing.
        if (says == unsays) return intent
        val subject = words.any { it in WINDOW_WORDS || it in ROOF_WORDS || it in BOOT_WORDS }
        // Doors named together with a window, roof or boot do not count as the doors as a whole.
        val aggregate = words.any { it in DOOR_WORDS } && !subject
        return when {
            intent == VoiceIntent.REFUSE_UNLOCK || intent == VoiceIntent.LOCK_DOORS || aggregate ->
                if (says) VoiceIntent.LOCK_DOORS else VoiceIntent.REFUSE_UNLOCK
            else -> intent
        }
    }

    /** The boot intent that the words name, if any; otherwise [intent]. */
    private fun bootSlot(intent: VoiceIntent, words: List<String>): VoiceIntent =
        openingNamed(words).let { if (it == VoiceIntent.TRUNK_OPEN || it == VoiceIntent.TRUNK_CLOSE) it else intent }

    // ── climate ─────────────────────────────────────────────────────────

    /** Which climate groups a command may touch. */
    private fun climateKeysNamed(words: List<String>, number: Int?): Set<VoiceIntent> = buildSet {
        val maximum = words.any { it in MAX_WORDS }
        val level = words.any { it in SEAT_WORDS || it in WHEEL_WORDS || it in GLASS_WORDS ||
            it in WINDSCREEN_WORDS || it in MIRROR_WORDS || it in PASSENGER_WORDS || it in DRIVER_WORDS }
        // Any seat, wheel, glass, mirror or side word sends a maximum to that item's level rather
        // than to maximum heating.
        if (maximum && !level && words.any { it in HEAT_UP_WORDS }) add(VoiceIntent.MAX_HEATING)
        // The compressor is only considered when no maximum is asked for.
        if (!maximum) {
            if (words.any { it in COMPRESSOR_WORDS }) {
                add(VoiceIntent.AC_ON); add(VoiceIntent.AC_OFF)
            } else if (saysAirCon(words)) {
                add(VoiceIntent.AC_ON); add(VoiceIntent.AC_OFF)
            }
        }
        if (words.any { it in AUTO_WORDS }) {
            add(VoiceIntent.AUTO_ON); add(VoiceIntent.AUTO_OFF)
        } else if (words.any { it in MANUAL_WORDS } && words.any { it in MODE_WORDS }) {
            add(VoiceIntent.AUTO_ON); add(VoiceIntent.AUTO_OFF)
        }
        // Without a number, seat words narrow ventilation to the seats; otherwise it is the cabin's.
        if (number == null && words.any { it in VENTILATION_WORDS }) {
            if (words.any { it in SEAT_WORDS || it in PASSENGER_WORDS || it in DRIVER_WORDS }) {
                addAll(SEAT_VENT_INTENTS)
            } else {
                add(VoiceIntent.VENT_ON); add(VoiceIntent.VENT_OFF)
            }
        }
        if (words.any { it in DUO_WORDS || it in ZONE_WORDS }) {
            add(VoiceIntent.DUO_ON); add(VoiceIntent.DUO_OFF)
        }
    }

    /**
     * Applies the last correction word in [words]: what follows it replaces or amends what came
     * before it.
     *
     * Returns null when the corrected words match no command.
     */
    private fun corrected(words: List<String>): ParsedCommand? {
        // With several correction words, only the last one splits the phrase.
        val marker = words.indexOfLast { it in CORRECTION_WORDS }
        if (marker < 0) return matchWords(words)
        // Earlier correction words are dropped so they do not count as significant words of the
        // first command.
        val before = words.subList(0, marker).filterNot { it in CORRECTION_WORDS }
        val after = words.subList(marker + 1, words.size)
        // Nothing meaningful before the marker, so the words after it stand alone.
        if (significant(before).isEmpty()) return matchWords(after)
        val afterSubject = significant(after)
        // Nothing meaningful after the marker only re-affirms the first command.
        if (afterSubject.isEmpty()) return matchWords(before)?.copy(confirmed = true)

        val afterActions = after.filter { it in VERB_LIKE }
        val beforeActions = before.filter { it in VERB_LIKE }
        if (namesSomething(afterSubject)) {
            // A new subject with its own verb replaces the first command outright; without one, it
            // borrows the earlier verbs.
            if (afterActions.isNotEmpty()) return matchWords(after)
            return matchWords(after)?.let {
                when {
                    beforeActions.isEmpty() -> it.copy(confirmed = true)
                    else -> matchWords(beforeActions + after)?.copy(confirmed = true)
                }
            }
        }

        val numbers = after.filter { isNumberToken(it) }
        val winningAction = if (afterActions.isNotEmpty())
            // The earlier "не" is left out so it cannot negate the new verb.
            afterActions + before.filter { it !in VERB_LIKE && it != "не" }
        else before

        if (numbers.isEmpty()) return when {
            afterActions.isNotEmpty() -> matchWords(winningAction)?.copy(confirmed = true)
            else -> matchWords(before)?.copy(confirmed = true)
        }

        // A new number only corrects a command that already carried one.
        if (matchWords(before)?.number == null) return null
        val lowered = negates(after)
        val value = if (lowered) numbersKept(after) else numbers
        if (value.isEmpty()) return null
        // The old numbers are removed so the new value replaces them rather than joining them.
        val active = winningAction.filterNot { isNumberToken(it) }
        val parsed = matchWords(active + value) ?: return null
        // A bare new number stays unconfirmed; only a new verb or a negation confirms it.
        return if (afterActions.isNotEmpty() || lowered) parsed.copy(confirmed = true) else parsed
    }
}
