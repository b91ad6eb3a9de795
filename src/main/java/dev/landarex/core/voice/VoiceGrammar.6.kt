package dev.landarex.core.voice

import java.util.TreeSet

class VoiceGrammar {

    enum class OffSide { NONE, ASKED, EXACT }

    /** How strongly the tokens ask to switch something off. */
    private fun offSide(tokens: List<String>): OffSide {
        val fog = tokens.any { it in FOG_WORDS }
        return when {
            !fog && negates(tokens) -> OffSide.ASKED
            tokens.any { it in OFF_WORDS } -> OffSide.EXACT
            !fog && tokens.any { it in TAKE_AWAY_WORDS || it in STOP_WORDS } -> OffSide.ASKED
            else -> OffSide.NONE
        }
    }

    private fun offTarget(intent: VoiceIntent, side: OffSide): OffTarget? {
        val target = OFF_COUNTERPART[intent] ?: return null
        return when (side) {
            OffSide.EXACT -> target
            OffSide.ASKED -> target.copy(exact = false)
            OffSide.NONE -> null
        }
    }

    /** The opening named by an unambiguous open or close verb, or null. */
    private fun openingNamed(tokens: List<String>): VoiceIntent? {
        val opens = tokens.any { it in OPEN_VERBS }
        val closes = tokens.any { it in CLOSE_VERBS }
        if (opens == closes) return null
        return when {
            tokens.any { it in BOOT_WORDS } ->
                if (opens) VoiceIntent.TRUNK_OPEN else VoiceIntent.TRUNK_CLOSE
            tokens.any { it in ROOF_WORDS } ->
                if (opens) VoiceIntent.SUNROOF_OPEN else VoiceIntent.SUNROOF_CLOSE
            tokens.any { it in WINDOW_WORDS } ->
                if (opens) VoiceIntent.WINDOWS_OPEN else VoiceIntent.WINDOWS_CLOSE
            else -> null
        }
    }

    private fun saysAirCon(spoken: List<String>): Boolean {
        return "" in spoken && "" in spoken
    }

    /** Moves the intent to the passenger or driver side when only one side is named. */
    private fun seatSide(intent: VoiceIntent, tokens: List<String>): VoiceIntent {
        val passenger = tokens.any { it in PASSENGER_WORDS }
        val driver = tokens.any { it in DRIVER_WORDS }
        return when {
            passenger && !driver -> TO_PASSENGER[intent] ?: intent
            driver && !passenger -> TO_DRIVER[intent] ?: intent
            else -> intent
        }
    }

    private fun shadeSlot(intent: VoiceIntent, tokens: List<String>): VoiceIntent {
        if (tokens.none { it in SHADE_WORDS }) return intent
        val opens = tokens.any { it in OPEN_VERBS }
        val closes = tokens.any { it in CLOSE_VERBS }
        val stops = tokens.any { it in STOP_WORDS }
        return when {
            closes && !opens -> VoiceIntent.SUNSHADE_CLOSE
            opens && !closes -> VoiceIntent.SUNSHADE_OPEN
            stops && !opens && !closes -> VoiceIntent.SUNSHADE_STOP
            intent in SUNSHADE_INTENTS -> intent
            else -> VoiceIntent.SUNSHADE_OPEN
        }
    }

    /** Drops empty and filler tokens, and a marker token together with the where-word after it. */
    private fun significant(tokens: List<String>): List<String> {
        val kept = ArrayList<String>(tokens.size)
        var i = 0
        while (i < tokens.size) {
            val token = tokens[i]
            if (token == "" && tokens.getOrNull(i + 1) in WHERE_WORDS) {
                i += 2
                continue
            }
            if (token.isNotEmpty() && token !in FILLER_WORDS) {
                kept.add(token)
            }
            i++
        }
        return kept
    }

    private fun stripNumberTokens(text: String, dropPercent: Boolean): String {
        val numbers = RussianNumbers.vocabulary()
        return text.split(*charArrayOf())
            .filter { word ->
                word.isNotEmpty() && word.toIntOrNull() == null && word !in numbers &&
                    (!dropPercent || word !in PERCENT_WORDS)
            }
            .joinToString(" ")
    }

    /** Whether the verbs heard point the same way as the intent. */
    private fun wayHeard(intent: VoiceIntent, tokens: List<String>): Boolean {
        val opens = tokens.any { it in VERB_FAMILIES[0] }
        val closes = tokens.any { it in VERB_FAMILIES[1] }
        val lowers = opens || tokens.any { it in VERB_FAMILIES[3] || it in VENTILATE_WORDS }
        val raises = closes || tokens.any { it in VERB_FAMILIES[4] }
        return when (intent) {
            VoiceIntent.TRUNK_OPEN, VoiceIntent.SUNROOF_OPEN, VoiceIntent.SUNSHADE_OPEN ->
                opens && !raises
            VoiceIntent.TRUNK_CLOSE, VoiceIntent.SUNROOF_CLOSE, VoiceIntent.SUNSHADE_CLOSE ->
                closes && !lowers
            VoiceIntent.SUNSHADE_STOP ->
                tokens.any { it in STOP_WORDS } && !lowers && !raises
            VoiceIntent.WINDOWS_OPEN -> lowers && !raises
            VoiceIntent.WINDOWS_CLOSE -> raises && !lowers
            VoiceIntent.MIRRORS_FOLD ->
                tokens.any { it in FOLD_VERBS } && tokens.none { it in UNFOLD_VERBS }
            VoiceIntent.MIRRORS_UNFOLD ->
                tokens.any { it in UNFOLD_VERBS } && tokens.none { it in FOLD_VERBS }
            VoiceIntent.LOCK_DOORS ->
                tokens.any { it in LOCK_VERBS } && tokens.none { it in UNLOCK_VERBS }
            else -> true
        }
    }

    private fun windowNamed(intent: VoiceIntent, tokens: List<String>): VoiceIntent {
        val windowIntents = WINDOW_INTENTS
        if (intent in windowIntents) return intent
        openingNamed(tokens)?.takeIf { it in windowIntents }?.let { return it }
        if (tokens.any { it in DOOR_WORDS || it in ROOF_WORDS || it in BOOT_WORDS }) return intent
        if (tokens.any { it in VENTILATE_WORDS || (it in VERB_FAMILIES[0] && it.startsWith("")) }) {
            return VoiceIntent.WINDOWS_OPEN
        }
        return intent
    }

    // How the car is told to confirm this intent aloud.
    fun confirmVerbs(intent: VoiceIntent): Set<String> =
        (ownWords(intent).intersect(ACTION_VERBS)) + PROMPT_VERBS[intent].orEmpty()

    /** The air direction named by the tokens, or null. */
    fun directionIn(tokens: List<String>): VoiceIntent? {
        val face = tokens.any { it in FACE_WORDS }
        val feet = tokens.any { it in FEET_WORDS }
        val screen = tokens.any { it in SCREEN_WORDS }
        return when {
            face && feet -> VoiceIntent.BLOW_FACE_FEET
            feet && screen -> VoiceIntent.BLOW_FEET_SCREEN
            face -> VoiceIntent.BLOW_FACE
            feet -> VoiceIntent.BLOW_FEET
            screen -> VoiceIntent.BLOW_SCREEN
            else -> null
        }
    }

    companion object {
        private val FILLER_WORDS: Set<String> = setOf("", "", "", "", "", "")
        private val WHERE_WORDS: Set<String> = setOf("")
        private val VERB_FAMILIES: List<Set<String>>
        private val ACTION_VERBS: Set<String>
        private val PROMPT_VERBS: Map<VoiceIntent, Set<String>>
        private val TAKE_AWAY_WORDS: Set<String>
        private val FOG_WORDS: Set<String>
        private val OFF_COUNTERPART: Map<VoiceIntent, OffTarget>
        private val LOCK_VERBS: Set<String>
        private val UNLOCK_VERBS: Set<String>
        private val OPEN_VERBS: Set<String>
        private val CLOSE_VERBS: Set<String>
        private val DOOR_WORDS: Set<String>
        private val WINDOW_WORDS: Set<String>
        private val ROOF_WORDS: Set<String>
        private val BOOT_WORDS: Set<String>
        private val SHADE_WORDS: Set<String>
        private val SUNSHADE_INTENTS: Set<VoiceIntent>
        private val FOLD_VERBS: Set<String>
        private val UNFOLD_VERBS: Set<String>
        private val WINDOW_INTENTS: Set<VoiceIntent>
        private val PERCENT_WORDS: Set<String>
        private val VENTILATE_WORDS: Set<String>
        private val PASSENGER_WORDS: Set<String>
        private val DRIVER_WORDS: Set<String>
        private val TO_PASSENGER: Map<VoiceIntent, VoiceIntent>
        private val TO_DRIVER: Map<VoiceIntent, VoiceIntent>
        private val FACE_WORDS: Set<String>
        private val FEET_WORDS: Set<String>
        private val SCREEN_WORDS: Set<String>

        private fun addWords(words: TreeSet<String>, text: String) {
            RussianText.normalise(text).split(*charArrayOf())
                .filter { it.isNotEmpty() }
                .forEach { words.add(it) }
        }
    }
}
