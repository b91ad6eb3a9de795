package dev.landarex.core.voice

/**
 * On-device voice grammar: free-form Russian → [ParsedCommand].
 *
 * The matcher canonicalises the utterance ([RussianText.canonical]) and
 * compares it against a phrase table by similarity, then lets the
 * modifier words (sides, on / off, auto, fold / unfold) settle which
 * exact command was meant.
 */
object VoiceGrammar {

    private val PHRASES: List<Phrase>
    private val TAKE_AWAY_WORDS: Set<String>

    // ── Modifier vocabulary ─────────────────────────────────────────────

    private val FOG_WORDS: Set<String>

    enum class OffSide { NONE, ASKED, EXACT }

    /** The ON command of a matched OFF intent. */
    private val ON_COUNTERPART: Map<VoiceIntent, VoiceIntent>

    private val SUNSHADE_INTENTS: Set<VoiceIntent>

    private val FOLD_VERBS: Set<String>
    private val UNFOLD_VERBS: Set<String>

    private val MIRROR_PART_WORDS: Set<String>

    private val WINDOW_INTENTS: Set<VoiceIntent>

    private val PASSENGER_WORDS: Set<String>
    private val DRIVER_WORDS: Set<String>

    private val GENERAL_HEATERS: Set<VoiceIntent>
    private val SEAT_HEATERS: Set<VoiceIntent>
    private val HEATER_FAMILY: Set<VoiceIntent>
    private val HEATER_OFFS: Set<VoiceIntent>

    private val HEATER_WORDS: Set<String>
    private val WHEEL_WORDS: Set<String>
    private val SEAT_WORDS: Set<String>
    private val WINDSCREEN_WORDS: Set<String>
    private val MIRROR_WORDS: Set<String>
    private val FRONT_WORDS: Set<String>
    private val REAR_WORDS: Set<String>
    private val GLASS_WORDS: Set<String>

    private val AUTO_WORDS: Set<String>

    /**
     * Pairs each climate intent with its auto-mode counterpart so the
     * presence of an auto word flips the action. Used by [matchWords] as a
     * post-step after the phrase table returns its best guess.
     */
    private val CLIMATE_AUTO: Map<VoiceIntent, VoiceIntent>

    private val SEAT_VENT_INTENTS: Set<VoiceIntent>
    private val SPEC_26_INTENTS: Set<VoiceIntent>
    private val DIRECTED: Set<VoiceIntent>
    private val BLOW_INTENTS: Set<VoiceIntent>

    // ── Heaters ─────────────────────────────────────────────────────────

    /**
     * Settles which heater a heater intent really means from the words
     * heard. The flag in the result asks for confirmation; null leaves the
     * intent as it is.
     */
    private fun heaterSlot(intent: VoiceIntent, tokens: List<String>): Pair<VoiceIntent, Boolean>? {
        if (intent !in HEATER_FAMILY) return null
        val off = intent in HEATER_OFFS
        val heater = tokens.any { it in HEATER_WORDS }
        val front = tokens.any { it in FRONT_WORDS }
        val rear = tokens.any { it in REAR_WORDS }
        val glass = tokens.any { it in GLASS_WORDS }
        val glassNamed = glass || tokens.any { it in WINDSCREEN_WORDS || it in MIRROR_WORDS }
        val passenger = tokens.any { it in PASSENGER_WORDS }
        val driver = tokens.any { it in DRIVER_WORDS }
        val seat = tokens.any { it in SEAT_WORDS }
        // A side word only points at a seat when a heater, but no glass, is named.
        val seatMeant = seat || ((passenger || driver) && heater && !glassNamed)
        val general = intent in GENERAL_HEATERS
        val frontDefrost = if (off) VoiceIntent.FRONT_DEFROST_OFF else VoiceIntent.FRONT_DEFROST_ON
        val rearDefrost = if (off) VoiceIntent.REAR_DEFROST_OFF else VoiceIntent.REAR_DEFROST_ON

        // A wheel word refuses the command whatever else was said.
        if (tokens.any { it in WHEEL_WORDS }) return VoiceIntent.REFUSE_WHEEL_HEAT to false

        if (intent in SEAT_HEATERS) {
            // A seat heater heard with a heater word and a glass word, but no seat word, becomes a
            // defrost; if both front and rear are named it picks the front one and asks for
            // confirmation.
            if (!seat && heater && glassNamed) {
                val glassIntent = if (rear && !front) rearDefrost else frontDefrost
                return glassIntent to (front && rear)
            }
            // Rear, or front without a seat word, makes the seat reading doubtful.
            if (rear || (!seat && front)) return intent to true
        } else {
            if (seatMeant && (heater || !general)) {
                val passengerSide = passenger && !driver
                val seatIntent = when {
                    passengerSide && off -> VoiceIntent.SEAT_HEAT_PASSENGER_OFF
                    passengerSide -> VoiceIntent.SEAT_HEAT_PASSENGER_ON
                    off -> VoiceIntent.SEAT_HEAT_DRIVER_OFF
                    else -> VoiceIntent.SEAT_HEAT_DRIVER_ON
                }
                // Defaults to the driver; unsure when both sides or neither side was named.
                return seatIntent to (passenger == driver || rear || (!seat && front))
            }
            // Exactly one of front or rear, or just a glass word, picks that defrost; naming both
            // leaves the intent as it is.
            if (general && heater && (front || rear || glass) && !(front && rear)) {
                return (if (rear) rearDefrost else frontDefrost) to false
            }
            // A defrost intent is moved to the side that was actually named.
            if ((intent == VoiceIntent.REAR_DEFROST_ON || intent == VoiceIntent.REAR_DEFROST_OFF) &&
                !rear && (front || glass)
            ) {
                return frontDefrost to false
            }
            if ((intent == VoiceIntent.FRONT_DEFROST_ON || intent == VoiceIntent.FRONT_DEFROST_OFF) &&
                rear && !front
            ) {
                return rearDefrost to false
            }
        }
        return null
    }

    private fun isNumberToken(s: String): Boolean =
        s.toIntOrNull() != null || s in RussianNumbers.vocabulary()

    // ── Phrase table match ──────────────────────────────────────────────

    private fun matchWords(tokens: List<String>): ParsedCommand? {
        val words = significant(tokens)
        if (words.isEmpty()) return null
        val joined = words.joinToString(" ")
        val number = RussianNumbers.firstIn(joined)
        // Number tokens are removed before canonicalising, so a spoken number does not change the
        // similarity score.
        val canonical = RussianText.canonical(stripNumberTokens(joined, number != null))
        // A bare number with no other words still goes on to matching.
        if (canonical.isEmpty() && number == null) return null

        val direction = directionIn(words)
        val climateKeys = climateKeysNamed(words, number)
        val bestPerIntent = DoubleArray(VoiceIntent.entries.size)
        var bestScore = 0.0
        var best: Phrase? = null
        for (candidate in PHRASES) {
            // && binds tighter than ||, so this skips blow intents when no direction was heard,
            // and skips the intents in SPEC_26_INTENTS unless their climate key was named.
            if (direction == null && candidate.intent in BLOW_INTENTS ||
                candidate.intent in SPEC_26_INTENTS && candidate.intent !in climateKeys
            ) {
                continue
            }
            val similarity = RussianText.similarity(canonical, candidate.canonical)
            // Skipped candidates leave their intent at 0.0, which is what runnerUp then sees for
            // it.
            if (similarity > bestPerIntent[candidate.intent.ordinal]) {
                bestPerIntent[candidate.intent.ordinal] = similarity
            }
            // Strict >, so on a tie the phrase listed earlier in PHRASES wins.
            if (similarity > bestScore) {
                best = candidate
                bestScore = similarity
            }
        }
        val phrase = best ?: return null
        // Too weak a match to act on.
        if (bestScore < 0.34) return null

        // Best score of any other intent, so callers can tell a clear winner from a close call.
        val runnerUp = bestPerIntent.withIndex()
            .filter { it.index != phrase.intent.ordinal }
            .maxOf { it.value }

        var saysOn = words.any { it in ON_WORDS }
        val side = offSide(words)
        val fog = words.any { it in FOG_WORDS }
        // A fog word cancels negation here, but the check further down still asks for
        // confirmation.
        val negated = negates(words) && !fog
        val onAndOff = saysOn && side != OffSide.NONE
        val strayStop = !fog &&
            words.any { (it in STOP_WORDS || it in TAKE_AWAY_WORDS) && it !in phrase.words }

        var intent = (if (words.any { it in AUTO_WORDS }) CLIMATE_AUTO[phrase.intent] else null)
            ?: phrase.intent
        var unsure = intent != phrase.intent && side == OffSide.ASKED

        val onIntent = ON_COUNTERPART[intent]
        if (onIntent != null) {
            // An OFF intent stays OFF only when an off word was heard; an on word flips it to ON,
            // and no word either way marks it unsure.
            if (!negated && !onAndOff) {
                if (side == OffSide.NONE && phrase.saysOff) {
                    if (!saysOn) unsure = true else intent = onIntent
                } else if (side == OffSide.EXACT && !phrase.saysOff) {
                    intent = onIntent
                }
            } else {
                // A negation, or an on word heard together with an off side, leaves the OFF intent
                // but asks for confirmation.
                unsure = true
            }
        }

        // Runs after the auto and on/off steps, so the heater's on/off follows the resolved
        // intent.
        val heater = heaterSlot(intent, words)
        if (heater != null) intent = heater.first
        val heaterUnsure = heater?.second ?: false

        val directed = if (intent in DIRECTED) direction ?: intent else intent
        var result = mirrorSlot(
            bootSlot(shadeSlot(windowNamed(seatSide(doorSlot(directed, words), words), words), words), words),
            words,
        )

        var slotNumber = number
        // offTarget only applies when the intent has no ON counterpart; its result drops the
        // number and the on word.
        val target = if (onIntent == null) offTarget(result, side) else null
        if (target != null) {
            result = target.intent
            unsure = !target.exact || onAndOff
            slotNumber = null
            saysOn = false
        }

        if (negated || strayStop) unsure = true
        if (result in SUNSHADE_INTENTS && result != VoiceIntent.SUNSHADE_STOP &&
            words.any { it in STOP_WORDS }
        ) {
            unsure = true
        }
        if (fog && (negates(words) || side == OffSide.EXACT)) unsure = true
        if (heaterUnsure || !namesSomething(words)) unsure = true
        if (result in SEAT_VENT_INTENTS && words.none { it in PASSENGER_WORDS || it in DRIVER_WORDS }) {
            unsure = true
        }
        // These intents never carry a number slot, even though the number helped pick them.
        if (result in SPEC_26_INTENTS) slotNumber = null

        val window = if (result in WINDOW_INTENTS) windowSlot(words) else null
        return ParsedCommand(
            result,
            bestScore,
            slotNumber?.let { NumberSlot(it) },
            saysOn,
            unsure,
            window,
            runnerUp,
            wayHeard(result, words),
        )
    }

    // ── Direction / which side ──────────────────────────────────────────

    /** A mirror word with only a fold or only an unfold verb settles the mirror command. */
    private fun mirrorSlot(intent: VoiceIntent, tokens: List<String>): VoiceIntent {
        if (tokens.none { it in MIRROR_PART_WORDS }) return intent
        val fold = tokens.any { it in FOLD_VERBS }
        val unfold = tokens.any { it in UNFOLD_VERBS }
        if (fold && !unfold) return VoiceIntent.MIRRORS_FOLD
        // Both verbs, or neither, leave the intent unchanged.
        if (unfold && !fold) return VoiceIntent.MIRRORS_UNFOLD
        return intent
    }

    /** True when at least one token names something beyond fillers and numbers. */
    private fun namesSomething(tokens: List<String>): Boolean {
        // Tokens shorter than three letters count as fillers.
        if (tokens.any { it.length >= 3 && it !in NAMELESS && !isNumberToken(it) }) return true
        return saysAirCon(tokens)
    }

    // ── Numbers ─────────────────────────────────────────────────────────

    /** The number runs of [tokens], leaving out any run with "не" anywhere before it. */
    private fun numbersKept(tokens: List<String>): List<String> {
        val kept = ArrayList<String>()
        var from = 0
        for (run in RussianNumbers.runs(tokens)) {
            // Only tokens since the end of the previous run are checked, so "не 5 и 7" drops 5 but
            // keeps 7.
            if ((from until run.first).none { tokens[it] == "не" }) {
                kept.addAll(tokens.slice(run))
            }
            from = run.last + 1
        }
        return kept
    }
}
