package dev.landarex.core.licence

/**
 * The text of a read off the car (a property or a vehicle-service feature text): such reads come
 * padded with NULs and blanks like the C strings they were.
 */
object FeatureText {

    /** [raw] without its NUL and blank padding at both ends, or null when nothing is left. */
    fun ofString(raw: String): String? =
        raw.trim { it == '\u0000' || it.isWhitespace() }.takeIf { it.isNotEmpty() }
}
