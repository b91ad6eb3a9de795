package dev.landarex.core.voice

import dev.landarex.core.safety.WindowAmount
import dev.landarex.core.safety.WindowSet
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import kotlin.math.roundToLong

/**
 * Whole-sentence clips: phrases that are rendered as one complete sentence instead of being
 * composed from fragments.
 *
 * The same Say values that index them reach every creator. `all` enumerates them; `idFor`
 * maps each Say to its id; `entries` voices them; `text` spells them out.
 */
object WholeSentences {

    const val PREFIX = "w_"

    private const val PERCENT_STEP = 10

    data class Whole(val say: Say.Words, val id: String, val genitive: Boolean)

    /**
     * The opening and closing questions for every window set and the sunroof, built from
     * [VoiceCommandMap] itself so the list cannot diverge from the grammar.
     */
    val questions: List<Say.Words> by lazy {
        val out = buildList {
            WindowSet.entries.forEach { set ->
                (10..100 step PERCENT_STEP).forEach { add(VoiceCommandMap.openingQuestion(set, WindowAmount.Percent(it))) }
                listOf(WindowAmount.Half, WindowAmount.Vent, WindowAmount.Full).forEach {
                    add(VoiceCommandMap.openingQuestion(set, it))
                }
                add(VoiceCommandMap.closingQuestion(VoiceCommandMap.windowsFeature(set)))
            }
            add(VoiceCommandMap.sunroofOpeningQuestion())
            add(VoiceCommandMap.closingQuestion(say(Wording.VOICE_FEATURE_SUNROOF)))
        }
        /**
         * Throws ClassCastException if a question builder returns anything but Say.Words.
         */
        out.map { it as Say.Words }
    }

    /** Speed values that refusals spell in the genitive case. */
    private val GENITIVE_KMH =
        mapOf(80L to "восьмидесяти километров в час", 120L to "ста двадцати километров в час")

    val GENITIVE_VALUE: Set<Wording> = setOf(
        Wording.VOICE_REFUSE_WINDOW_TOO_FAST,
        Wording.VOICE_REFUSE_SUNROOF_TOO_FAST,
        Wording.VOICE_REFUSE_SUNSHADE_TOO_FAST,
    )

    /** The "too fast" refusals for windows and the sunroof. */
    val refusals: List<Say.Words> by lazy {
        // Fails on first access if either verdict has no refusal.
        listOf(VoiceGateVerdict.BLOCKED_WINDOW_TOO_FAST, VoiceGateVerdict.BLOCKED_SUNROOF_TOO_FAST)
            .map { checkNotNull(VoiceExecution.refusal(it)) as Say.Words }
    }

    val all: List<Whole> by lazy {
        // Questions spell amounts plainly, while refusals use the genitive km/h forms.
        questions.map { Whole(it, idOf(it), genitive = false) } +
            refusals.map { Whole(it, idOf(it), genitive = true) }
    }

    /**
     * Equal Say values share one entry. On duplicates, associateBy keeps the last.
     */
    private val bySay: Map<Say, Whole> by lazy { all.associateBy { it.say } }

    /**
     * The clip id: [PREFIX], the catalogue resource name without "t_voice_", then each argument
     * after "__".
     */
    private fun idOf(words: Say.Words): String {
        val parts = mutableListOf(PREFIX + ClipCatalogue.resourceName(words.id).removePrefix("t_voice_"))
        words.args.forEach { slot ->
            parts += when (slot) {
                is Say.Words -> slot.id.name.lowercase().removePrefix("voice_feature_")
                // Rounded, not truncated.
                is Say.Amount -> slot.value.roundToLong().toString()
                else -> error("a whole sentence holds cases and numbers only: $slot")
            }
        }
        // For example, resource t_voice_x with args voice_feature_sunroof and 50.0 gives
        // w_x__sunroof__50.
        return parts.joinToString("__")
    }

    private val PLACEHOLDER = Regex("%(?:(\\d+)\\$)?([sd%])")

    /** Spoken words for each number clip id. */
    private val NUMBER_WORDS: Map<String, String> by lazy {
        RussianClipWords.entries.associate { it.id to it.text }
    }

    /**
     * Sentences whose text is null get no clip.
     */
    fun entries(template: (Wording) -> String?): List<ClipEntry> =
        all.mapNotNull { w -> text(w.say, w.genitive, template)?.let { ClipEntry(w.id, it) } }

    /** The genitive spelling of a finite km/h amount, or null if there is none. */
    fun genitiveWords(amount: Say.Amount): String? {
        // roundToLong throws on NaN and clamps infinities, so non-finite values are turned away
        // first.
        if (amount.measure != Measure.KMH || !amount.value.isFinite()) return null
        return GENITIVE_KMH[amount.value.roundToLong()]
    }

    /** The clip id for a Say, or null if this Say has no whole-sentence clip. */
    fun idFor(say: Say): String? = bySay[say]?.id

    /**
     * Spell a Say out as the sentence a person hears. [template] supplies the catalogue's form;
     * `%s` takes a case and `%d` a number, optionally numbered as `%1$s`. Returns null when an
     * argument cannot be spelled.
     */
    fun text(say: Say, genitive: Boolean, template: (Wording) -> String?): String? = when (say) {
        is Say.Words -> {
            // Set when an argument is missing or cannot be spelled. The whole sentence then
            // becomes null rather than one with a gap.
            var fell = false
            var cursor = 0
            template(say.id)?.let { base ->
                PLACEHOLDER.replace(base) { found ->
                    val (number, kind) = found.destructured
                    // %% yields a literal percent sign and consumes no argument.
                    if (kind == "%") "%" else {
                        // A numbered placeholder such as %2$s picks argument index 1 and leaves
                        // the cursor alone. Only unnumbered ones advance it, so mixing the two
                        // forms reuses early arguments.
                        val argument = number.toIntOrNull()?.let { it - 1 } ?: cursor++
                        val inserted = say.args.getOrNull(argument)
                            ?.let { text(it, genitive, template) }
                            ?: run { fell = true; "" }

                        inserted
                    }
                }.takeIf { !fell }?.run { replace(Regex("\\s+"), " ").trim() }
            }
        }

        is Say.Amount -> {
            // Ties round up, so 79.5 becomes 80 and matches the table key.
            val value = say.value.roundToLong()
            // Genitive km/h values must be in GENITIVE_KMH. A missing one fails loudly instead of
            // giving null.
            if (genitive && say.measure == Measure.KMH) {
                GENITIVE_KMH[value]
                    ?: error("no genitive spelling for $value km/h: add it to WholeSentences.GENITIVE_KMH")
            } else when (say.measure) {
                Measure.PERCENT ->
                    RussianClipWords.counted(value, ClipUnit.PERCENT)?.joinToString(" ") { NUMBER_WORDS.getValue(it) }

                else -> error("a whole sentence has no words for ${say.measure}")
            }
        }

        else -> null
    }
}
