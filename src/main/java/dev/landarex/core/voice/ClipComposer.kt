/*
 * Turns a Say phrase into an ordered list of clip ids, or else a reason why it cannot be clipped.
 * compose creates one Parts accumulator and hands it to walk, which switches on the kind of Say:
 * words expands a text template into fixed clips and nested values, while amount and span turn
 * numbers into counted-unit clips. Each helper returns null on success and a reason string on
 * failure, and the first reason ends the walk. Ids already gathered are then dropped, because
 * compose reports only NotComposed.
 */
package dev.landarex.core.voice

import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import kotlin.math.roundToLong

/**
 * Build a [Say] out of the premade words-clips.
 *
 * What cannot be clipped makes the whole phrase [ClipComposition.NotComposed]
 * with a reason, rather than composing only part of it.
 */
object ClipComposer {

    private fun amount(amount: Say.Amount, parts: Parts): String? {
        // roundToLong would map NaN to 0 and clamp infinities, so these values are rejected before
        // rounding.
        if (amount.value.isInfinite() || amount.value.isNaN()) return "the value is not a number"
        // Ties round towards positive infinity: 2.5 becomes 3 and -2.5 becomes -2.
        val whole = amount.value.roundToLong()
        val words = when (amount.measure) {
            Measure.PLAIN -> RussianClipWords.number(whole)
            Measure.PERCENT,
            Measure.PERCENT_FINE,
            Measure.PERCENT_SIGNED,
            -> RussianClipWords.counted(whole, ClipUnit.PERCENT)
            Measure.CELSIUS,
            Measure.CELSIUS_WHOLE,
            Measure.CELSIUS_SIGNED,
            -> RussianClipWords.counted(whole, ClipUnit.DEGREE)
            Measure.KM,
            Measure.RANGE_KM,
            Measure.ODOMETER_KM,
            -> RussianClipWords.counted(whole, ClipUnit.KILOMETRE)
            // Speed reuses the kilometre clips and appends the per-hour clip; a null from counted
            // still reaches the elvis through the safe call.
            Measure.KMH -> RussianClipWords.counted(whole, ClipUnit.KILOMETRE)?.plus("unit_per_hour")
            else -> return "${amount.measure.name.lowercase()} has no unit clips"
        } ?: return "$whole is past 9999"
        parts += words
        return null
    }

    private fun span(millis: Long, parts: Parts): String? {
        val units = Units.span(millis) ?: return "the time is unknown"
        val words = when (units.shape) {
            // Both counts must have clips, or the whole span fails; no hours-only fallback is
            // tried.
            Units.SpanShape.HOURS_AND_MINUTES ->
                RussianClipWords.counted(units.first, ClipUnit.HOUR)?.let { hours ->
                    RussianClipWords.counted(units.second, ClipUnit.MINUTE)?.let { hours + it }
                }
            Units.SpanShape.HOURS -> RussianClipWords.counted(units.first, ClipUnit.HOUR)
            Units.SpanShape.MINUTES -> RussianClipWords.counted(units.first, ClipUnit.MINUTE)
            Units.SpanShape.SECONDS -> RussianClipWords.counted(units.first, ClipUnit.SECOND)
        } ?: return "the time is past 9999 hours"
        parts += words
        return null
    }

    /**
     * The when is exhaustive over Say, so adding a Say subtype will not compile until it is
     * handled here.
     */
    private fun walk(say: Say, template: (Wording) -> String?, parts: Parts): String? = when (say) {
        is Say.Words -> {
            // A whole recorded sentence outranks any word-by-word cut.
            val whole = WholeSentences.idFor(say)
            // The whole-sentence id stands for the entire phrase, arguments included, so no
            // template lookup happens.
            if (whole != null) {
                parts += whole
                null
            } else {
                words(say, template, parts)
            }
        }
        is Say.Amount -> amount(say, parts)
        is Say.Span -> span(say.millis, parts)
        is Say.Counted -> "a counted case has no clips"
        is Say.Verbatim -> "a verbatim value has no clips"
        is Say.Cash -> "money has no clips"
        is Say.Age -> "an age has no clips"
        is Say.Moment -> "a moment has no clips"
    }

    private fun words(words: Say.Words, template: (Wording) -> String?, parts: Parts): String? {
        val key = ClipCatalogue.resourceName(words.id)
        val format = template(words.id) ?: return "no Russian text for $key"
        for (segment in ClipTemplate.segments(key, format)) {
            when (segment) {
                is ClipTemplate.Segment.Clip -> parts += segment.entry.id
                is ClipTemplate.Segment.Value -> {
                    // segment.index is zero-based while the message is one-based: index 0 is
                    // reported as value 1.
                    val value = words.args.getOrNull(segment.index)
                        ?: return "$key has no value ${segment.index + 1}"
                    // After «больше» the limit is genitive, which the number
                    // clips cannot decline.
                    val genitive = (value as? Say.Amount)
                        ?.takeIf { words.id in WholeSentences.GENITIVE_VALUE }
                        ?.let { WholeSentences.genitiveWords(it) }
                    // The genitive words are only a test: if they exist, the phrase fails rather
                    // than being spoken with a nominative number.
                    if (genitive != null) {
                        return "$key: after «больше» the limit takes the genitive, which the number clips cannot say"
                    }
                    // The recursion shares parts, so a nested failure stops this template and
                    // every enclosing one.
                    walk(value, template, parts)?.let { return it }
                }
            }
        }
        return null
    }

    /**
     * Try to speak [say] as words-clips. [template] supplies the Russian text of
     * a words id. Never throws on a phrase that simply cannot be clipped: that
     * is the normal answer, not an error.
     */
    fun compose(say: Say, template: (Wording) -> String?): ClipComposition {
        // The resource name is set only when the root is a Words phrase, and it is reported for
        // both outcomes.
        val resource = (say as? Say.Words)?.let { ClipCatalogue.resourceName(it.id) }
        val parts = Parts()
        val reason = walk(say, template, parts)
            ?: parts.ids.takeIf { it.isEmpty() }?.let { "nothing to say" }
        return if (reason == null) {
            ClipComposition.Composed(parts.ids, resource)
        } else {
            ClipComposition.NotComposed(reason, resource)
        }
    }

    /**
     * Collects ids in speaking order across the recursion; the list overload appends a multi-clip
     * number in one step.
     */
    class Parts {
        val ids = ArrayList<String>()
        operator fun plusAssign(id: String) {
            ids += id
        }
        operator fun plusAssign(more: List<String>) {
            ids += more
        }
    }
}
