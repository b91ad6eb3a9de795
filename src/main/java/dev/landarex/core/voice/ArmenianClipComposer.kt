package dev.landarex.core.voice

import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import kotlin.math.roundToLong

/** Composes spoken Armenian sentences out of recorded clips. Composing never
 *  throws: when a part has no clips, the reason is returned instead. */
class ArmenianClipComposer(
    /** The Armenian text of a string resource, by id. */
    private val template: (Wording) -> String?,
    private val phrases: ArmenianPhrases?,
    private val clipOf: (String) -> String?,
) {
    /** Spells digits out in words where the phrases know the numbers. */
    private val spell: (String) -> String = { text ->
        phrases?.let { ArmenianClipWords.spellDigits(text, it.numbers) } ?: text
    }

    /** One reader per phrase template that has slots. */
    private val readers: List<SentenceReader> by lazy {
        (phrases?.templates ?: emptyList())
            .filter { it.hasSlots }
            .map { SentenceReader(it.text) }
    }

    /** Composes the clips that say [say], or the reason they can't be composed. */
    fun compose(say: Say): ClipComposition {
        val wording = (say as? Say.Words)?.let { ClipCatalogue.resourceName(it.id) }
        val clips = mutableListOf<String>()
        val gap = walk(say, clips)
        // A reason from the walk takes precedence. A walk that succeeds but yields no clips is
        // also treated as not composed.
        val composed = gap ?: clips.takeIf { it.isEmpty() }?.let { "nothing to say" }
        return if (composed != null) ClipComposition.NotComposed(composed, wording)
        else ClipComposition.Composed(clips, wording)
    }

    /** Walks [say], appending the sentence's clips in order; the first part
     *  without clips stops the whole walk and its reason is returned. */
    private fun walk(say: Say, out: MutableList<String>): String? = when (say) {
        is Say.Words -> words(say, out)
        is Say.Amount -> amount(say, out)
        is Say.Span -> span(say.millis, out)
        is Say.Verbatim -> {
            val clips = verbatim(say.value, 0)
            if (clips != null) out += clips
            if (clips != null) null else "a verbatim value has no clips"
        }
        is Say.Counted -> "a counted case has no clips"
        is Say.Cash -> "money has no clips"
        is Say.Age -> "an age has no clips"
        is Say.Moment -> "a moment has no clips"
    }

    /** Appends the clips of a string resource's template, filling its value
     *  slots from the arguments. */
    private fun words(words: Say.Words, out: MutableList<String>): String? {
        val name = ClipCatalogue.resourceName(words.id)
        val wording = template(words.id) ?: return "no Armenian text for $name"
        for (segment in ClipTemplate.segments(name, wording)) when (segment) {
            is ClipTemplate.Segment.Clip -> out += segment.entry.id
            is ClipTemplate.Segment.Value -> {
                // The slot index is zero-based, and the reason states it one-based.
                val value = words.args.getOrNull(segment.index) ?: return "$name has no value ${segment.index + 1}"
                // A failing argument ends the walk here. Clips already appended stay in the list,
                // but compose then reports NotComposed and does not return them.
                walk(value, out)?.let { return it }
            }
        }
        return null
    }

    /** Appends a rounded number with its unit word, if the measure has unit clips. */
    private fun amount(say: Say.Amount, out: MutableList<String>): String? {
        // Kotlin's roundToLong throws on NaN, and infinities would become Long.MAX_VALUE. Both are
        // rejected first so composing never throws.
        if (!say.value.isFinite()) return "the value is not a number"
        val number = say.value.roundToLong()
        val phrase: List<String> = when (say.measure) {
            Measure.PLAIN -> ArmenianClipWords.number(number)
            Measure.PERCENT, Measure.PERCENT_FINE, Measure.PERCENT_SIGNED ->
                ArmenianClipWords.counted(number, ArmenianUnit.PERCENT)
            Measure.CELSIUS, Measure.CELSIUS_WHOLE, Measure.CELSIUS_SIGNED ->
                ArmenianClipWords.counted(number, ArmenianUnit.DEGREE)
            Measure.KM, Measure.RANGE_KM, Measure.ODOMETER_KM ->
                ArmenianClipWords.counted(number, ArmenianUnit.KILOMETRE)
            Measure.KMH ->
                ArmenianClipWords.counted(number, ArmenianUnit.KMH)
            else -> return "${say.measure.name.lowercase()} has no unit clips"
        } ?: return "$number is past 9999"
        out += phrase
        return null
    }

    /** Appends an elapsed time in hours, minutes or seconds. */
    private fun span(millis: Long, out: MutableList<String>): String? {
        val parts = Units.span(millis) ?: return "the time is unknown"
        val first = parts.first.toLong()
        val second = parts.second.toLong()
        val phrase = when (parts.shape) {
            Units.SpanShape.HOURS_AND_MINUTES ->
                ArmenianClipWords.counted(first, ArmenianUnit.HOUR)?.let { hours ->
                    ArmenianClipWords.counted(second, ArmenianUnit.MINUTE)?.let { hours + it }
                }

            Units.SpanShape.HOURS -> ArmenianClipWords.counted(first, ArmenianUnit.HOUR)
            Units.SpanShape.MINUTES -> ArmenianClipWords.counted(first, ArmenianUnit.MINUTE)
            Units.SpanShape.SECONDS -> ArmenianClipWords.counted(first, ArmenianUnit.SECOND)
        }
        // Clips are appended only once every part has words, so a failed hours-and-minutes pair
        // adds nothing.
        out += phrase ?: return "the time is past 9999 hours"
        return null
    }

    /** The clips for the text a template slot matched: numbers by digits or
     *  by their known wording, windows by their clip, anything else read
     *  verbatim. [depth] bounds the re-reading below. */
    private fun value(kind: String, raw: String, depth: Int): List<String>? = when (kind) {
        // Digits are parsed first. Otherwise the text is compared, folded, with the known number
        // wordings, whose map key is the number itself.
        NUMBER -> raw.toLongOrNull()?.let(ArmenianClipWords::number)
            ?: phrases?.numbers?.entries?.firstOrNull { key(it.value) == key(raw) }
                ?.let { ArmenianClipWords.number(it.key.toLong()) }
        WINDOWS -> clipOf(raw)?.let(::listOf)
        else -> verbatim(raw, depth + 1)
    }

    /** A free text as clips: a clip whose text is the whole of it, otherwise
     *  a template reader that matches it, otherwise split at a sentence end
     *  with both halves read again. */
    private fun verbatim(value: String, depth: Int): List<String>? {
        val text = value.trim()
        // Depth grows by one for each split half and each re-read slot value, so MAX_DEPTH ends
        // recursion on nested or repeated sentence ends.
        if (text.isEmpty() || depth > MAX_DEPTH) return null
        clipOf(text)?.let { return listOf(it) }
        // Readers are tried in template order, and the first that fully reads the text wins.
        readers.forEach { reader ->
            reader.read(text, depth)?.let { return it }
        }
        // Each sentence end is tried as a split point in turn. If either half fails, the next one
        // is tried.
        var at = text.indexOf(SENTENCE_END)
        while (at >= 0) {
            // The head keeps the sentence end; its trailing space is trimmed away when the head is
            // read.
            val head = verbatim(text.substring(0, at + SENTENCE_END.length), depth + 1)
            if (head != null) {
                val tail = verbatim(text.substring(at + SENTENCE_END.length), depth + 1)
                if (tail != null) return head + tail
            }
            at = text.indexOf(SENTENCE_END, at + SENTENCE_END.length)
        }
        return null
    }

    /** Reads a sentence against one phrase template: the template's words
     *  are matched literally, its slots capture the values between them. */
    inner class SentenceReader(template: String) {
        private val pieces = ArmenianTemplate.pieces(template)

        /**
         * The pattern is anchored and the template words are quoted, so regex characters in them
         * match literally.
         */
        private val pattern = Regex(
            pieces.joinToString("", prefix = "^", postfix = "$") { piece ->
                when (piece) {
                    is ArmenianTemplate.Piece.Words -> java.util.regex.Pattern.quote(piece.raw)
                    is ArmenianTemplate.Piece.Slot -> when (piece.kind) {
                        // A number slot accepts either a known wording or plain digits.
                        NUMBER -> "(" + alternatives(phrases?.numbers?.values.orEmpty()) + "|\\d+)"
                        WINDOWS -> "(" + alternatives(phrases?.windows?.values.orEmpty()) + ")"
                        else -> "(.+)"
                    }
                }
            },
        )

        fun read(text: String, depth: Int): List<String>? {
            val match = pattern.matchEntire(text) ?: return null
            val out = mutableListOf<String>()
            // Quoted words and quoted alternatives add no groups, so groups count slots from 1 in
            // order.
            var group = 1
            for (piece in pieces) when (piece) {
                is ArmenianTemplate.Piece.Words ->
                    ArmenianTemplate.clean(piece.raw, spell)?.let { out += clipOf(it) ?: return null }
                is ArmenianTemplate.Piece.Slot ->
                    out += value(piece.kind, match.groupValues[group++], depth) ?: return null
            }
            return out
        }
    }

    companion object {
        /** How deep a text may be re-read in parts. */
        private const val MAX_DEPTH = 8
        /**
         * The Armenian full stop followed by a space.
         */
        private const val SENTENCE_END = "\u0589 "
        private const val NUMBER = "number"
        private const val WINDOWS = "windows"

        /** The phrases as regex alternatives, longest first so the regex
         *  prefers a whole phrase over one of its words. */
        private fun alternatives(found: Collection<String>): String = found
            .map(String::trim)
            .filter(String::isNotEmpty)
            .distinct()
            .sortedByDescending(String::length)
            .joinToString("|") { java.util.regex.Pattern.quote(it) }

        /** [phrase] folded the way the manifest is keyed. */
        fun key(phrase: String): String = phrase.trim().lowercase()

        /** The manifest's transcriptions as a clip-id lookup; the first clip
         *  for a text wins. */
        fun lookup(manifest: VoiceManifest?): (String) -> String? {
            // putIfAbsent keeps the first clip for a folded text. Lookups fold the same way, so
            // case and outer whitespace don't matter.
            val byText = buildMap { manifest?.clips?.forEach { putIfAbsent(key(it.text), it.id) } }
            return { text -> byText[key(text)] }
        }
    }
}
