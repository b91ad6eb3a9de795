package dev.landarex.core.translate

/**
 * The state of the Armenian overlay's assets: its dictionary and its face.
 *
 * @property dictionaryVersion the dictionary's version, `null` while none has
 *   been loaded.
 * @property bundledFace whether the bundled Armenian face loaded: `false`
 *   means the platform's default face is used instead.
 */
data class ArmenianOverlayStatus(
    val dictionaryVersion: Int?,
    val dictionaryEntries: Int,
    val dictionaryCached: Boolean,
    val lastFetch: DictionaryFetch?,
    val bundledFace: Boolean,
) {
    /** The status as printable lines, ending in a newline. */
    fun render(): String = buildString {
        append("language: Armenian (spec 25 R-HY40): the Armenian entry, else the Russian, else the English left (R-HY42)\n")
        append("Armenian dictionary: ")
        // With no version loaded the entry count is left out, though the cached flag below is
        // still printed.
        if (dictionaryVersion == null) {
            append("never loaded, so every translated label is drawn in Russian")
        } else {
            append("version ").append(dictionaryVersion).append(", ").append(dictionaryEntries).append(" entries")
        }
        append(if (dictionaryCached) ", cached" else ", not cached")
        if (lastFetch != null) append("; last fetch: ").append(lastFetch.render())
        // The leading newline ends the dictionary line, so the cached flag and any last fetch stay
        // on that one line.
        append("\nArmenian face (R-HY43): ")
        append(
            if (bundledFace) "Noto Sans Armenian, bundled"
            else "the platform's default: the bundled Noto Sans Armenian did not load",
        )
        // This ends the face line, so the output always ends in a newline as the render doc
        // states.
        append('\n')
    }
}
