package dev.landarex.core.voice

import dev.landarex.core.safety.WindowSet

object VoiceGrammar {
    val FILLER_WORDS = setOf("ну", "пожалуйста", "так", "же", "уж", "unk")

    fun match(rawTranscript: String): ParsedCommand? {
        val parts = RussianText.normalise(rawTranscript)
            .split(' ')
            .filter { it.isNotEmpty() }
        // Only "unk" tokens are dropped here; the other filler words stay in and must be handled
        // by the rules themselves.
        val words = parts.filter { it != "unk" }
        val command = corrected(words) ?: return null
        // hadFiller is set only when "unk" tokens were removed, e.g. "открой unk окна" gives 3
        // parts and 2 words.
        return if (words.size < parts.size) command.copy(hadFiller = true) else command
    }

    // "не" negates the command, except in "не видно"
    fun negates(tokens: List<String>): Boolean =
        tokens.withIndex().any { (i, token) -> token == "не" && (tokens.getOrNull(i + 1) != "видно") }

    fun ownWords(intent: VoiceIntent): Set<String> = OWN_WORDS[intent].orEmpty()

    fun vocabulary(language: VoiceLanguage): List<String> {
        require(language == VoiceLanguage.RUSSIAN) { "v1 vocabulary is Russian only" }
        // A sorted set removes duplicates across lists and keeps the output order stable.
        val words = sortedSetOf<String>()
        fun addWords(word: String) {
            // Multi-word phrases are added as single tokens, so the vocabulary holds words, not
            // phrases.
            word.split(' ').forEach { token ->
                if (token.isNotEmpty()) words.add(token)
            }
        }
        RULES.forEach { rule -> rule.phrases.forEach(::addWords) }
        words.addAll(RussianNumbers.vocabulary())
        AFFIRM_WORDS.forEach(::addWords); CANCEL_WORDS.forEach(::addWords)
        ACTION_VERBS.forEach(::addWords); TAKE_AWAY_WORDS.forEach(::addWords); STOP_WORDS.forEach(::addWords)
        FOG_WORDS.forEach(::addWords); DRIVER_WORDS.forEach(::addWords); PASSENGER_WORDS.forEach(::addWords)
        DOOR_WORDS.forEach(::addWords); PERCENT_WORDS.forEach(::addWords); HALF_WORDS.forEach(::addWords)
        VENT_WORDS.forEach(::addWords); WINDOW_WORDS.forEach(::addWords); REAR_WINDOW_WORDS.forEach(::addWords)
        FRONT_WINDOW_WORDS.forEach(::addWords); SHADE_WORDS.forEach(::addWords); BOOT_WORDS.forEach(::addWords)
        MIRROR_PART_WORDS.forEach(::addWords); FOLD_VERBS.forEach(::addWords); UNFOLD_VERBS.forEach(::addWords)
        VoiceAppLaunch.VOCABULARY.forEach(::addWords)
        HEATER_WORDS.forEach(::addWords); WHEEL_WORDS.forEach(::addWords)
        SEAT_WORDS.forEach(::addWords); FRONT_WORDS.forEach(::addWords); REAR_WORDS.forEach(::addWords)
        GLASS_WORDS.forEach(::addWords)
        MAX_WORDS.forEach(::addWords); HEAT_UP_WORDS.forEach(::addWords); COMPRESSOR_WORDS.forEach(::addWords)
        AUTO_WORDS.forEach(::addWords); MANUAL_WORDS.forEach(::addWords); MODE_WORDS.forEach(::addWords)
        VENTILATION_WORDS.forEach(::addWords); DUO_WORDS.forEach(::addWords); ZONE_WORDS.forEach(::addWords)
        // "unk" is kept out so it is never offered as a word to recognise.
        FILLER_WORDS.filter { it != "unk" }.forEach(::addWords)
        return words.toList()
    }

    fun windowSlot(tokens: List<String>): WindowSlot {
        val rear = tokens.any { it in REAR_WINDOW_WORDS }
        val front = tokens.any { it in FRONT_WINDOW_WORDS }
        val driver = tokens.any { it in DRIVER_WORDS }
        val passenger = tokens.any { it in PASSENGER_WORDS }
        // Rear and front words take precedence over driver and passenger, and no side word at all
        // means every window.
        val set = when {
            rear && front -> WindowSet.ALL
            rear -> WindowSet.REAR
            front -> WindowSet.FRONT
            // Driver plus passenger is the front pair.
            driver && passenger -> WindowSet.FRONT
            driver -> WindowSet.DRIVER
            passenger -> WindowSet.PASSENGER
            else -> WindowSet.ALL
        }
        // HALF wins when both a half word and a vent word are present.
        val word = when {
            tokens.any { it in HALF_WORDS } -> WindowAmountWord.HALF
            tokens.any { it in VENT_WORDS } -> WindowAmountWord.VENT
            else -> null
        }
        return WindowSlot(set, word)
    }

    data class Phrase(val intent: VoiceIntent, val canonical: String, val words: Set<String>) {
        val saysOff: Boolean get() = words.any { it in OFF_WORDS || it in STOP_WORDS }
    }
    data class IntentPhrases(val intent: VoiceIntent, val phrases: List<String>)

    data class OffTarget(val intent: VoiceIntent, val exact: Boolean)

    enum class OffSide { NONE, ASKED, EXACT }
}
