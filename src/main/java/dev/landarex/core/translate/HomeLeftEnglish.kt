package dev.landarex.core.translate

/**
 * English that the translator saw and let through, with the reason it stayed English.
 *
 * [english] is normalised and value-filtered up front: a row only exists if its English reads like an
 * app-chrome label ([HarvestFilter.isLabel]), so what lands here is short UI words, not prose.
 */
data class HomeLeftEnglish(
    val atSeconds: Long,
    val packageName: String,
    val english: String,
    /** Why the value was let through as-is. */
    val reason: HomeLeft,
) {
    /** One report line: `com.example.apps "Settings": Opened`. */
    fun render(): String = "$packageName \"$english\": ${reason.word}"

    companion object {
        /** The row for [english] of [packageName], or null if it is empty, has no package, or is not
         *  an app-chrome label ([HarvestFilter.isLabel]). */
        fun of(
            atSeconds: Long,
            packageName: String,
            english: String,
            reason: HomeLeft,
        ): HomeLeftEnglish? {
            // The checks and the stored row both use the normalised text, so a row never holds the
            // raw input.
            val clean = LabelText.normalise(english)
            // No package, no row: its whole point is to point at who owns the label.
            if (clean.isEmpty() || packageName.isBlank() || !HarvestFilter.isLabel(clean)) return null
            return HomeLeftEnglish(atSeconds, packageName, clean, reason)
        }
    }
}
