package dev.landarex.translate

/** Maps a label read, a registry entry or a drawn label through the feature, chosen by [classId]. */
internal class TranslationFeatureFunction(private val feature: TranslationFeature, private val classId: Int) : (Any?) -> Any? {
    /**
     * Every classId other than 0 or 1 expects a DrawnLabel; any other type makes the cast throw.
     */
    override fun invoke(o: Any?): Any? = when (classId) {
        0 -> feature.onLabelRead(o as TranslationFeature.LabelRead)
        1 -> feature.onEntry(o as Map.Entry<*, *>)
        else -> feature.onDrawnLabel(o as DrawnLabel)
    }
}
