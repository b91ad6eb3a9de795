package dev.landarex.core.translate

/**
 * Finds the translation of a [raw] label: the language dictionary first (when one is given),
 * then Russian.
 */
object OverlayLookup {

    fun find(raw: String, russian: Dictionary, language: Dictionary?): OverlayTranslation? {
        if (language != null) {
            // Short text comes from the matching dictionary.
            language.lookup(raw)?.let { return OverlayTranslation(it, language.shortFor(raw), armenian = true) }
        }
        // Also reached when the language dictionary lacks it.
        return russian.lookup(raw)?.let { OverlayTranslation(it, russian.shortFor(raw), armenian = false) }
    }
}
