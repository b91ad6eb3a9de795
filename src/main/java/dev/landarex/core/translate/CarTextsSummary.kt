/*
 * Holds a car-texts scan summary and converts it to and from line-based text. encode writes a
 * version line, four key-tab-value totals, then one tab-separated line per package. decode
 * reverses this, returning null instead of a partial summary whenever a needed piece fails to
 * parse.
 */
package dev.landarex.core.translate

/**
 * Summary of a car-texts scan: totals plus one entry per package. Encoded as
 * line-based, tab-separated text headed by a version line.
 */
data class CarTextsSummary(
    val listed: Boolean,
    val bytes: Long,
    val texts: Int,
    val truncated: Boolean,
    val packages: List<Package>,
) {
    data class Package(val name: String, val apks: Int, val texts: Int, val note: CarTextsNote)

    /**
     * Counts only packages with texts above zero, so listed packages without texts are excluded.
     */
    val packagesWithTexts: Int get() = packages.count { it.texts > 0 }

    fun encode(): String = buildString {
        // For example, listed true is written as "listed\ttrue", which decode reads back with
        // toBooleanStrictOrNull.
        append(VERSION).append("\nlisted\t").append(listed)
        append("\nbytes\t").append(bytes)
        append("\ntexts\t").append(texts)
        append("\ntruncated\t").append(truncated).append('\n')
        for (p in packages) {
            append("package\t").append(p.name).append('\t')
                .append(p.apks).append('\t').append(p.texts).append('\t').append(p.note.name).append('\n')
        }
    }

    companion object {
        private const val VERSION = "car-texts-summary 1"

        /**
         * Parses what [encode] wrote. Null for null input, a different version line, a
         * malformed package line or a missing or malformed total.
         */
        fun decode(cache: String?): CarTextsSummary? {
            cache ?: return null
            // Blank lines are dropped, so the trailing newline produces no entry.
            val nonEmpty = cache.lines().filter { it.isNotEmpty() }
            if (nonEmpty.firstOrNull() != VERSION) return null
            val kv = HashMap<String, String>()
            val packages = ArrayList<Package>()
            for (line in nonEmpty.drop(1)) {
                val p = line.split('\t')
                // A five-field line starting "package" becomes a Package; a bad count or unknown
                // note name fails the whole decode.
                if (p[0] == "package" && p.size == 5) {
                    packages += Package(p[1], p[2].toIntOrNull() ?: return null, p[3].toIntOrNull() ?: return null,
                        CarTextsNote.entries.find { it.name == p[4] } ?: return null)
                } else if (p.size == 2) {
                    // Two-field lines fill the totals map, where a repeated key keeps its last
                    // value; lines of other shapes are skipped.
                    kv[p[0]] = p[1]
                }
            }
            return CarTextsSummary(
                listed = kv["listed"]?.toBooleanStrictOrNull() ?: return null,
                bytes = kv["bytes"]?.toLongOrNull() ?: return null,
                texts = kv["texts"]?.toIntOrNull() ?: return null,
                truncated = kv["truncated"]?.toBooleanStrictOrNull() ?: return null,
                packages = packages,
            )
        }
    }
}
