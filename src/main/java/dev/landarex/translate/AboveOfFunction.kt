package dev.landarex.translate

import dev.landarex.core.translate.Occluder

/** The occluders above a label, from this frame's list and the home map. */
internal class AboveOfFunction(
    private val above: List<Occluder>,
    private val homeAbove: Map<Int, List<Occluder>>
) : (TranslationFeature.LabelRead) -> List<Occluder> {
    /**
     * Captures both sources so each label read maps to its occluders with one call.
     */
    override fun invoke(label: TranslationFeature.LabelRead): List<Occluder> =
        aboveOf(above, homeAbove, label)
}
