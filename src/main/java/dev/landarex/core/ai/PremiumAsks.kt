package dev.landarex.core.ai

import dev.landarex.core.licence.Json
import dev.landarex.core.safety.WindowAmount
import dev.landarex.core.safety.WindowSet
import dev.landarex.core.voice.CommandPlan
import dev.landarex.core.voice.SpeechLanguage
import java.util.Locale

/**
 * The questions a command asks before it runs, and the reading of the reply,
 * both taken from the asks table. Every tongue must carry every row.
 */
class PremiumAsks private constructor(
    private val tongues: Map<String, Tongue>,
) {

    /** One tongue, as the table says it after it is read. */
    class Tongue(
        val key: String,
        val yes: Set<String>,
        /** Single words that say no, so one anywhere says no. */
        val noWords: Set<String>,
        /** Phrases of several words that say no. */
        val noPhrases: List<List<String>>,
        /** Words that add nothing to meaning, said before it or after it. */
        val filler: Set<String>,
        val sentences: Map<String, String>,
        val windows: Map<String, String>,
        /** The figure in words, by the figure. */
        val numbers: Map<Int, String>,
        val rows: Map<String, Row>,
        /** The sentence for each kind of action, by its kind's id. */
        val acts: Map<String, String>,
    ) {
        /** Whether own words match by their start, for a tongue that inflects. */
        val stems: Boolean
            get() = key == HY
    }

    /** What one command answers with for the word it is asking about. */
    class Row(
        val sentences: Map<String, String>,
        val own: Set<String>,
        /** What the asked word can be called, by the variant that asks it. */
        val ownByVariant: Map<String, Set<String>>,
    )

    fun ids(language: SpeechLanguage): Set<String> {
        val tongue = tongue(language) ?: return emptySet()
        return tongue.rows.keys + tongue.acts.keys
    }

    fun hasRow(language: SpeechLanguage, commandId: String): Boolean =
        tongue(language)?.rows?.containsKey(commandId) == true

    /** The sentence for an app action, with its place or query filled in. */
    fun act(language: SpeechLanguage, action: AppAction): String? {
        val tongue = tongue(language) ?: return null
        val frame = tongue.acts[action.kind.id] ?: return null
        return when (action) {
            is AppAction.Navigate -> frame.replace(PLACE, action.place)
            is AppAction.PlayMusic -> frame.replace(QUERY, action.query)
        }
    }

    /** What the owner is asked for the word this command does not yet have. */
    fun asked(commandId: String, plan: CommandPlan.Executable): AskedSentence {
        val ventilation = plan.windows
        // A window plan is asked about by its amount alone, before any row or write is looked at.
        if (ventilation != null) {
            return when (val amount = ventilation.amount) {
                is WindowAmount.Percent ->
                    AskedSentence(ASK_PERCENT, amount.percent, ventilation.set)
                WindowAmount.Half -> AskedSentence(ASK_HALF, windows = ventilation.set)
                WindowAmount.Vent -> AskedSentence(ASK_VENT, windows = ventilation.set)
                else -> AskedSentence(ASK, windows = ventilation.set)
            }
        }
        val number = plan.writes.firstOrNull { it.action == "climate.setpoint" }
            ?.value
        val level = plan.writes.firstOrNull { it.action == "climate.fanLevel" }
            ?.value
        // The question has no language here, so the row comes from the first tongue in TONGUES
        // that has the command.
        val row = tongues.values.firstNotNullOfOrNull { it.rows[commandId] }
            ?: return AskedSentence(ASK)
        // getValue cannot fail here, since parse rejects a tongue where a command with sentences
        // lacks an ask sentence.
        return if (NUMBER in row.sentences.getValue(ASK)) {
            AskedSentence(ASK, number ?: level)
        } else if (ASK_NUMBER in row.sentences) {
            // A fan level takes no variant, so question returns null for it even though a number
            // is set.
            if (level != null) AskedSentence(null, level)
            else if (number != null) AskedSentence(ASK_NUMBER, number)
            else AskedSentence(ASK)
        } else {
            AskedSentence(ASK)
        }
    }

    /** A sentence of the tongue by its key, with {ask} filled in. */
    fun sentence(language: SpeechLanguage, key: String, ask: String = ""): String? =
        tongue(language)?.sentences?.get(key)?.replace(ASK_SLOT, ask)

    /** The question that opens a plan the car cannot yet finish. */
    fun question(language: SpeechLanguage, commandId: String, plan: CommandPlan.Executable): String? {
        val tongue = tongue(language) ?: return null
        val row = tongue.rows[commandId] ?: return null
        val asked = asked(commandId, plan)
        val variant = asked.variant ?: return null
        return row.sentences[variant]?.let { fill(tongue, it, asked) }
    }

    /** Reads a follow-up reply: true for yes, false for no, null when unclear. */
    fun yesOrNo(line: HeardLine): Boolean? {
        val tongue = tongues[line.lang] ?: return null
        val words = normalise(line.text)
        // Phrases are checked first because a phrase of several words can only say no as a whole.
        if (tongue.noPhrases.any { contains(words, it) }) return false
        if (words.indices.any { isNo(tongue, words, it) }) return false
        val said = words.filter { it !in tongue.filler }
        if (said.isEmpty()) return null
        // One word that is neither filler nor yes makes the reply unclear rather than yes.
        return if (said.all { it in tongue.yes }) true else null
    }

    /** Reads the reply to a command's question: confirm, cancel or unclear. */
    fun read(line: HeardLine, commandId: String, asked: AskedSentence): ReplyReading {
        val tongue = tongues[line.lang] ?: return ReplyReading.UNCLEAR
        val words = normalise(line.text)
        // An empty reply cannot be read as confirm, since every word must then pass the test.
        if (words.isEmpty()) return ReplyReading.UNCLEAR
        val row = tongue.rows[commandId]
        val own = (row?.own ?: emptySet())
            .plus(asked.variant?.let { row?.ownByVariant?.get(it) }.orEmpty())
        val asking = askedNumberAt(tongue, words, asked.number)
        if (tongue.noPhrases.any { contains(words, it) }) return ReplyReading.CANCEL
        for (index in words.indices) {
            // Own words and the asked number are passed over before the no test, so a command word
            // beginning չ does not cancel.
            if (isOwn(asking, tongue, own, words, index)) continue
            if (isNo(tongue, words, index)) return ReplyReading.CANCEL
        }
        val said = words.indices.filter { words[it] !in tongue.filler }
        if (said.isEmpty()) return ReplyReading.UNCLEAR
        // Every word that is not filler must be an own word or a yes, so one stray word makes the
        // reply unclear.
        return if (said.all { isOwn(asking, tongue, own, words, it) || words[it] in tongue.yes }) {
            ReplyReading.CONFIRM
        } else {
            ReplyReading.UNCLEAR
        }
    }

    private fun tongue(language: SpeechLanguage): Tongue? = tongues[language.wire]

    private fun windowsId(set: WindowSet): String =
        AssistantCommands.WINDOW_SET_IDS.entries.first { it.value === set }.key

    // A word belongs to the command if it is where the asked number was said,
    // or is one of the command's own words (by its start, for a tongue that inflects).
    private fun isOwn(asking: Set<Int>, tongue: Tongue, own: Set<String>, words: List<String>, index: Int): Boolean =
        index in asking ||
            if (tongue.stems) own.any { words[index].startsWith(it) } else words[index] in own

    private fun isNo(tongue: Tongue, words: List<String>, index: Int): Boolean {
        val word = words[index]
        if (word in tongue.noWords) return true
        if (tongue.key != HY) return false
        val next = words.getOrNull(index + 1)
        // A մի at the end of the reply has no next word, so it is not read as no.
        return (word.startsWith(NOT_PREFIX) && !word.startsWith(NOT_A_NO)) ||
            (word == MI && next != null && next !in MI_KEEPS)
    }

    private fun askedNumberAt(tongue: Tongue, words: List<String>, number: Int?): Set<Int> {
        number ?: return emptySet()
        val at = HashSet<Int>()
        // Both the digits and the word form are looked for, so 22 said as a two-word form marks
        // both positions.
        for (form in listOfNotNull(number.toString(), tongue.numbers[number])) {
            val phrase = normalise(form)
            // When the phrase is longer than the reply the range is empty and nothing is marked.
            for (start in 0..words.size - phrase.size) {
                if (words.subList(start, start + phrase.size) == phrase) {
                    at.addAll(start until start + phrase.size)
                }
            }
        }
        return at
    }

    private fun contains(words: List<String>, phrase: List<String>): Boolean =
        (0..words.size - phrase.size).any { words.subList(it, it + phrase.size) == phrase }

    private fun fill(tongue: Tongue, frame: String, asked: AskedSentence): String {
        var line = frame
        // A number with no word form is spoken as digits.
        asked.number?.let { line = line.replace(NUMBER, tongue.numbers[it] ?: it.toString()) }
        // getValue throws if the tongue has no name for this window set.
        asked.windows?.let { line = line.replace(WINDOWS, tongue.windows.getValue(windowsId(it))) }
        // Only the first character is raised, so a frame starting with a slot still opens with a
        // capital.
        return if (line.isEmpty()) line else line.first().titlecase(Locale.ROOT) + line.substring(1)
    }

    companion object {
        const val ASK = "ask"
        const val ASK_NUMBER = "ask_number"
        const val ASK_PERCENT = "ask_percent"
        const val ASK_HALF = "ask_half"
        const val ASK_VENT = "ask_vent"

        const val REPROMPT = "reprompt"
        const val TIMEOUT = "timeout"
        const val GAVE_UP = "gave_up"
        const val DONE = "done"
        const val FOLLOWUP = "followup"
        const val FOLLOWUP_END = "followup_end"
        const val CANCELLED = "cancelled"

        private const val NUMBER = "{number}"
        private const val WINDOWS = "{windows}"
        private const val PLACE = "{place}"
        private const val QUERY = "{query}"
        private const val ASK_SLOT = "{ask}"

        // Armenian says no with a word beginning չ (but not չափ), or with մի
        // before a word that is not one of MI_KEEPS.
        private const val HY = "hy"
        private const val MI = "մի"
        private val MI_KEEPS = setOf("քիչ", "փոքր", "թեթև", "թեթեև", "աստիճան")
        private const val NOT_PREFIX = "չ"
        private const val NOT_A_NO = "չափ"

        private val TONGUES = listOf("en", "hy")

        // The signs that join words without gluing them, an in-word apostrophe
        // whichever mark it is written with. normalise strikes them out.
        private val INSIDE_A_WORD = setOf('՞', '՛', '՜', '\'', '’', 'ʼ')

        // The Armenian rules for no, in words.
        val NO_RULES = listOf(
            "a word beginning չ, except չափ",
            "մի before a word other than քիչ, փոքր, թեթև, թեթեև or աստիճան",
        )

        /**
         * Reads the table. Null if it does not parse, is not version 1, or a
         * command with sentences in a tongue has no ask sentence there.
         */
        fun parse(json: String): PremiumAsks? {
            val root = Json.parseObject(json) ?: return null
            // The version is compared as a Long, so a version of 1 held as any other number type
            // fails.
            if (root["v"] != 1L) return null
            // The return inside associateWith leaves parse itself, so one tongue that fails
            // rejects the whole table.
            val tongues = TONGUES.associateWith { tongueOf(root, it) ?: return null }
            return PremiumAsks(tongues)
        }

        private fun tongueOf(root: Map<String, Any?>, tongue: String): Tongue? {
            val words = root.map("words").map(tongue)
            // A no entry that normalises to nothing falls into neither noWords nor noPhrases and
            // is dropped.
            val forms = words["no"].words().map { normalise(it) }
            val commands = root.map("commands")
            val own = LinkedHashMap<String, Row>()
            for ((id, rows) in commands) {
                val frame = (rows as? Map<String, Any?>)?.map(tongue) ?: continue
                // A tongue with an empty entry for a command is skipped rather than rejected.
                if (frame.isEmpty()) continue
                // Every command the table answers in this tongue must have an ask sentence.
                if (ASK !in frame.strings()) return null
                val byVariant = frame.map("own_by_variant").mapValues { (_, words) ->
                    words.words().map { it.oneWord() }.toHashSet()
                }
                own[id] = Row(
                    sentences = frame.strings(),
                    own = frame["own"].words().map { it.oneWord() }.toHashSet(),
                    ownByVariant = byVariant,
                )
            }
            val sentences = root.map("sentences").map(tongue)
            val windows = root.map("windows").map(tongue)
            val numberForms = root.map("numbers").map(tongue).strings()
                .mapKeys { it.key.toInt() }
            return Tongue(
                key = tongue,
                yes = words["yes"].words().map { it.oneWord() }.toHashSet(),
                noWords = forms.filter { it.size == 1 }.mapTo(HashSet()) { it.single() },
                noPhrases = forms.filter { it.size > 1 },
                filler = words["filler"].words().map { it.oneWord() }.toHashSet(),
                sentences = sentences.strings(),
                windows = windows.strings(),
                numbers = numberForms,
                rows = own,
                acts = root.map("acts").mapNotNull { (id, frames) ->
                    ((frames as? Map<*, *>)?.get(tongue) as? String)?.let { id to it }
                }.toMap(),
            )
        }

        private fun Map<String, Any?>.map(key: String): Map<String, Any?> =
            (this[key] as? Map<String, Any?>) ?: emptyMap()

        private fun Any?.words(): List<String> =
            (this as? List<*>)?.filterIsInstance<String>() ?: emptyList()

        private fun Map<String, Any?>.strings(): Map<String, String> =
            mapNotNull { (key, value) -> (value as? String)?.let { key to it } }.toMap()

        private fun String.oneWord(): String = normalise(this).joinToString(" ")

        /**
         * The form a phrase is matched in. The two-letter spelling of the
         * ligature is written as the ligature first; whatever else is not a
         * letter or a digit is blank, and spaces split.
         */
        fun normalise(text: String): List<String> = buildString {
            // Lowering comes first so the upper-case spelling of the ligature is also joined.
            for (char in text.lowercase(Locale.ROOT).replace("եւ", "և")) {
                // Apostrophes are struck out rather than blanked, so a word written with one stays
                // one word.
                if (char in INSIDE_A_WORD) continue
                // For example "Yes, 22!" becomes the words yes and 22.
                append(if (char.isLetterOrDigit()) char else ' ')
            }
        }.split(' ').filter { it.isNotEmpty() }
    }
}
