package dev.landarex.core.voice

import dev.landarex.core.text.Wording

/**
 * The Armenian clip set to generate: the clips of every spoken wording, the
 * phrase pack's templates, one clip per letter window, one clip per refusal
 * body, and the numeral vocabulary.
 *
 * Coverage is deduplicated on composer keys: a later clip whose text composes
 * to a key already covered is skipped. Wordings resolve through [template]
 * (the active template), never [Wording.template].
 */
object ArmenianClipCatalogue {

    fun entries(
        template: (Wording) -> String?,
        phrases: ArmenianPhrases,
        refusals: List<Pair<String, String>>,
    ): List<ClipEntry> {
        val out = ArrayList<ClipEntry>()
        val covered = HashSet<String>()

        // Added even when its key is already covered, and the key is still recorded, so later
        // addOnce entries composing to it are skipped.
        fun addAlways(entry: ClipEntry) {
            out.add(entry)
            covered.add(ArmenianClipComposer.key(entry.text))
        }

        fun addOnce(entry: ClipEntry) {
            // HashSet.add is false for a key already seen, which drops the entry; the first to
            // claim a key wins, so section order decides which clip survives.
            if (covered.add(ArmenianClipComposer.key(entry.text))) out.add(entry)
        }

        // States and prompts: voice the active template.
        val spell = { text: String -> ArmenianClipWords.spellDigits(text, phrases.numbers) }
        for (w in spokenWordings) {
            // A wording with no active template yields no clips.
            val active = template(w) ?: continue
            ArmenianTemplate.clips(ClipCatalogue.resourceName(w), active, spell).forEach(::addAlways)
        }

        // The phrase pack; its digits are spelled too.
        for (phrase in phrases.templates) {
            ArmenianTemplate.phraseClips(phrase.name, phrase.text, spell).forEach(::addOnce)
        }

        // Letter-window names.
        for ((window, sentence) in phrases.windows) {
            // A sentence that cleans to null gets no clip; refusal bodies below are handled the
            // same way.
            val text = ArmenianTemplate.clean(sentence, spell) ?: continue
            addOnce(ClipEntry("pw_$window", text))
        }

        // Refusal bodies.
        for ((verb, body) in refusals) {
            val text = ArmenianTemplate.clean(body, spell) ?: continue
            addOnce(ClipEntry("pr_$verb", text))
        }

        // The numeral vocabulary, always added regardless of earlier coverage.
        ArmenianClipWords.entries(phrases.numbers).forEach(::addAlways)

        return out
    }

    /**
     * The wordings this list voices: every `VOICE_` wording except
     * [Wording.VOICE_TRIGGER_CLASHES_CLUSTER], plus [Wording.LIST_PAIR].
     */
    val spokenWordings: List<Wording> = Wording.entries.filter { w ->
        (w.name.startsWith("VOICE_") && w != Wording.VOICE_TRIGGER_CLASHES_CLUSTER) ||
            w == Wording.LIST_PAIR
    }
}
