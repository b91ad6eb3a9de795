package dev.landarex.translate

import dev.landarex.core.translate.ColourSampler
import dev.landarex.core.translate.Dictionary
import dev.landarex.core.translate.LabelSample
import dev.landarex.core.translate.Occluder
import dev.landarex.core.translate.Occlusion
import dev.landarex.core.translate.OverlayLabelSpec
import dev.landarex.core.translate.OverlayLayout
import dev.landarex.core.translate.OverlayLookup
import dev.landarex.core.translate.PxRect
import dev.landarex.core.translate.TextMeasure

/** What [TranslationFeature] draws for one screen it read. */
internal object OverlayPlan {
    /** One label read off the screen: its text, where it sits, the box it lives in and its window. */
    internal data class LabelRead(
        val text: String,
        val bounds: PxRect,
        val container: PxRect,
        val windowId: Int,
    )

    /** The overlay's plan for one screen: the labels to draw and the ones left English. */
    internal data class Plan(val drawn: List<DrawnLabel>, val untranslated: List<String>, val occluded: Int)

    /** Backing and ink when a label's colours could not be sampled. */
    private const val FALLBACK_BACKGROUND = 0xFF000000.toInt()

    /**
     * The rule of one frame: each label is looked up (the language dictionary first, then
     * Russian); a label under a window above it stays English; the rest are laid out together
     * and drawn over their sampled backing in a readable ink.
     */
    internal fun plan(
        labels: List<LabelRead>,
        russian: Dictionary,
        language: Dictionary?,
        aboveOf: (LabelRead) -> List<Occluder>,
        screen: PxRect,
        measure: TextMeasure,
        sampleOf: (Int) -> LabelSample?,
    ): Plan {
        val untranslated = ArrayList<String>()
        var occluded = 0
        val hits = labels.withIndex().mapNotNull { (index, label) ->
            val translation = OverlayLookup.find(label.text, russian, language)
            when {
                translation == null -> { untranslated += label.text; null }
                Occlusion.blocks(label.bounds, aboveOf(label)) != null -> { occluded++; null }
                else -> Triple(label, translation, sampleOf(index))
            }
        }
        val specs = hits.map { (label, translation, sample) ->
            OverlayLabelSpec(
                bounds = label.bounds,
                container = label.container,
                english = label.text,
                russian = translation.text,
                ink = sample?.inkExtent,
                room = sample?.room,
                inkLines = sample?.inkLines ?: 1,
                linePitch = sample?.linePitch,
                short = translation.short,
                plain = sample?.plain,
            )
        }
        val obstacles = labels.flatMap { aboveOf(it) }.map { it.bounds }.distinct()
        val layouts = OverlayLayout.layout(specs, obstacles, screen, measure)
        val drawn = hits.zip(layouts).filter { it.second.drawn }.map { (hit, layout) ->
            val background = hit.third?.background ?: FALLBACK_BACKGROUND
            DrawnLabel(hit.first.text, layout, background, hit.third?.ink ?: ColourSampler.readableOn(background))
        }
        return Plan(drawn, untranslated, occluded)
    }
}
