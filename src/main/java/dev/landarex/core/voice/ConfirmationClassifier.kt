package dev.landarex.core.voice

/**
 * Classifies a follow-up utterance heard while a confirmation is pending: a
 * yes, a cancel, a number, a match on the pending intent, a new command, or
 * noise. The pending intent's own words do not count against an answer.
 */
object ConfirmationClassifier {

    private const val MIN_CONTENT_LETTERS = 3

    /** A bare "не" is not an explicit cancel word; negation is judged separately. */
    private const val NOT = "не"

    fun classify(
        pendingIntent: VoiceIntent,
        rawFollowup: String,
        thresholds: ConfidenceThresholds = ConfidenceThresholds.DEFAULT,
    ): ConfirmationInput {
        val tokens = RussianText.normalise(rawFollowup)
            .split(' ').filter { it.isNotEmpty() }
        // A follow-up that normalises to nothing is Unclear.
        if (tokens.isEmpty()) return ConfirmationInput.Unclear

        val grammar = VoiceGrammar
        val own = grammar.ownWords(pendingIntent)

        // Cancel is judged before yes, so a follow-up holding a cancel word is decided by saysNo
        // first.
        if (saysNo(pendingIntent, rawFollowup, tokens, own, thresholds)) {
            return ConfirmationInput.Cancel
        }

        val affirm = grammar.confirmVerbs(pendingIntent)
        // Filler words are ignored when judging the answer.
        val content = tokens.filterNot { it in VoiceGrammar.FILLER_WORDS }
        // Yes needs at least one yes word and nothing beyond yes and own words, so a yes with
        // anything else goes to the grammar.
        if (content.isNotEmpty() && content.any { affirm.isAffirmWord(it) } &&
            content.all { affirm.isAffirmWord(it) || it in own }
        ) {
            return ConfirmationInput.Affirm
        }

        // Otherwise the grammar decides; a follow-up made only of a number and
        // yes or own words also carries that number.
        val hit = byGrammar(pendingIntent, rawFollowup, tokens, own, thresholds)
        val number = RussianNumbers.firstIn(content.joinToString(" "))
        // The number is kept only when every content word is a number, percent, yes or own word;
        // otherwise the grammar result stands.
        if (number != null && content.all { it.isNumberWord() || affirm.isAffirmWord(it) || it in own }) {
            return ConfirmationInput.SaidNumber(number, hit)
        }
        return hit
    }

    /** A yes word, or one of the pending intent's confirm verbs. */
    private fun Set<String>.isAffirmWord(token: String) =
        token in VoiceGrammar.AFFIRM_WORDS || token in this

    private fun String.isNumberWord() =
        toIntOrNull() != null || this in RussianNumbers.vocabulary() || this in VoiceGrammar.PERCENT_WORDS

    private fun saysNo(
        intent: VoiceIntent,
        raw: String,
        tokens: List<String>,
        own: Set<String>,
        thresholds: ConfidenceThresholds,
    ): Boolean {
        val explicit = tokens.filter { it in VoiceGrammar.CANCEL_WORDS && it != NOT }
        val negated = VoiceGrammar.negates(tokens)
        if (explicit.isEmpty() && !negated) return false
        if (negated) return true
        // An explicit cancel word cancels unless it is both a stop word and one of the pending
        // intent's own words.
        if (explicit.any { it !in VoiceGrammar.STOP_WORDS || it !in own }) return true

        // A cancel word together with one of the pending intent's own words is
        // not a cancel only when the grammar still hears the pending intent
        // with at least MEDIUM confidence.
        val hasParameter = tokens.any { it in own && it.length >= MIN_CONTENT_LETTERS && it !in VoiceGrammar.CANCEL_WORDS }
        val trusted = VoiceGrammar.match(raw)?.let {
            it.intent == intent && Confidence.band(it.score, thresholds) != ConfidenceBand.LOW
        } == true
        // Cancels unless an own word of three or more letters is present and the grammar hears the
        // pending intent at MEDIUM or above.
        return !hasParameter || !trusted
    }

    /**
     * Matches the follow-up against the grammar: the pending intent without a
     * number is a content match, a different HIGH-scoring command is a new one.
     */
    private fun byGrammar(
        intent: VoiceIntent,
        raw: String,
            tokens: List<String>,
        own: Set<String>,
        thresholds: ConfidenceThresholds,
    ): ConfirmationInput {
        val best = VoiceGrammar.match(raw) ?: return ConfirmationInput.Unclear
        val band = Confidence.band(best.score, thresholds)
        if (best.intent == intent && best.number == null) {
            val foreign = tokens.any { it in VoiceGrammar.ACTION_VERBS && it !in own }
            // The pending intent heard again is a content match only at MEDIUM or above and with
            // no action verb foreign to it.
            return if (band != ConfidenceBand.LOW && !foreign) ConfirmationInput.ContentMatch else ConfirmationInput.Unclear
        }
        // The pending intent with a number, or another intent, becomes a new command only at HIGH.
        return if (band == ConfidenceBand.HIGH) ConfirmationInput.NewCommand(raw) else ConfirmationInput.Unclear
    }
}
