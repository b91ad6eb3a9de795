package dev.landarex.core.translate

/**
 * A snapshot of the label dictionary: the label [entries] plus the curated [shortForms], stamped
 * with a [version] and an [updatedAt] time.
 *
 * Each map gets a pre-built one-way [Index]. A lookup tries its tiers in precedence order and the
 * first hit wins: exact (as authored), case-insensitive, normalised, then normalised +
 * case-insensitive. Each fuzzy tier is a fold of the keys, so two keys that differ only in case or
 * normalisation collapse onto one folded key; the later key's value wins there, while exact hits
 * bypass the folding entirely. [size] and [isEmpty] are derived from [entries] alone.
 *
 * [shortForms] maps an English label to its short name. It may be empty, in which case [shortFor]
 * returns `null`.
 */
class Dictionary private constructor(
    val version: Int,
    val updatedAt: Long,
    val entries: Map<String, String>,
    val shortForms: Map<String, String> = emptyMap(),
) {
    /** Number of label entries this snapshot carries. */
    val size: Int get() = entries.size

    /** True when this snapshot carries no label entries, as the [EMPTY] snapshot does. */
    val isEmpty: Boolean get() = entries.isEmpty()

    /**
     * The value for a [raw] label, or `null` when unknown.
     * Tries exact, case-insensitive, normalised, then normalised + case-insensitive, stopping at
     * the first hit.
     */
    fun lookup(raw: String): String? = index.find(raw)

    /** The curated short form for an English label, or `null` when none is known. */
    fun shortFor(raw: String): String? = shortIndex.find(raw)

    /**
     * The pre-built one-way index over [entries]. Its folded keys only serve the fuzzy tiers;
     * the underlying map is left untouched.
     */
    private val index: Index = Index(entries)

    /** The pre-built one-way index over [shortForms]. See [index]. */
    private val shortIndex: Index = Index(shortForms)

    /**
     * A one-way lookup index over a verbatim map. [byLowercase], [byNormal], and [byNormalLowercase]
     * are derived from [table]'s keys and only ever consulted as fallback tiers; exact ([table]) is
     * always tried first. Built with plain `HashMap` writes, so when two keys fold together the
     * later one's value wins.
     */
    class Index(private val table: Map<String, String>) {
        // Each fuzzy tier is a lossy fold: "Speed" and "SPEED" both become "speed", and only the
        // value of whichever the iteration of [table] reaches last is kept.
        private val byLowercase: Map<String, String> = fold(table) { it.lowercase() }
        private val byNormal: Map<String, String> = fold(table) { LabelText.normalise(it) }
        private val byNormalLowercase: Map<String, String> =
            fold(table) { LabelText.normalise(it).lowercase() }

        private companion object {
            /** Re-key [table]'s entries by [fold], copying the plain values; a later key folding onto an earlier one overwrites it. */
            fun fold(table: Map<String, String>, fold: (String) -> String): Map<String, String> {
                val folded = HashMap<String, String>(table.size)
                for ((key, value) in table) folded[fold(key)] = value
                return folded
            }
        }

        /**
         * First hit wins, in precedence order: the trimmed key verbatim, its lowercase form, its
         * normalised form, then the normalised lowercase form. A blank key, or one that normalises
         * to nothing, finds nothing.
         */
        fun find(raw: String): String? {
            if (table.isEmpty()) return null
            val trimmed = raw.trim()
            if (trimmed.isEmpty()) return null
            // The exact tier runs before any fold, so a key whose fuzzy slot was overwritten by a
            // colliding key is still found when asked for as authored.
            table[trimmed]?.let { return it }
            byLowercase[trimmed.lowercase()]?.let { return it }
            val normalised = LabelText.normalise(trimmed)
            // A key made only of characters that normalisation strips cannot reach the normalised
            // tiers, so it finds nothing rather than matching an empty folded key.
            if (normalised.isEmpty()) return null
            byNormal[normalised]?.let { return it }
            return byNormalLowercase[normalised.lowercase()]
        }
    }

    companion object {
        /** The "no data" snapshot: a safe lookup fallback before anything is merged. */
        val EMPTY: Dictionary = Dictionary(version = 0, updatedAt = 0L, entries = emptyMap())

        /**
         * Keep the trimmed keys only, dropping rows whose key is blank or whose value is blank.
         */
        private fun cleaned(map: Map<String, String>): Map<String, String> =
            map
                .mapNotNull { (rawKey, value) ->
                    val key = rawKey.trim()
                    // Only the key is trimmed; a kept value stays as given. Two raw keys that trim
                    // to the same key (" a" and "a") collapse in `toMap`, and the later one wins.
                    when {
                        key.isEmpty() -> null
                        value.isBlank() -> null
                        else -> key to value
                    }
                }.toMap()

        /**
         * True when [candidate] is at least as new as [reference]. A newer [Dictionary.version]
         * wins; on an equal version, a later (or equal) [Dictionary.updatedAt] wins, so on an
         * exact tie of `(version, updatedAt)` the candidate wins.
         */
        private fun isNewer(candidate: Dictionary, reference: Dictionary): Boolean =
            candidate.version > reference.version ||
                (
                    candidate.version == reference.version &&
                        candidate.updatedAt >= reference.updatedAt
                )

        /**
         * Layer two snapshots into one, by two rules:
         *  1. **The newer snapshot wins per key** on an overlap, newer as decided by [isNewer].
         *  2. **No key is dropped**: a label/short present in only one of [cached]/[fresh] is
         *     kept, even when it comes from the older snapshot.
         *
         * The merged snapshot takes the metadata ([Dictionary.version] + [Dictionary.updatedAt])
         * of whichever of [cached]/[fresh] is newer under [isNewer]; on an exact tie that is [fresh].
         */
        fun merge(cached: Dictionary, fresh: Dictionary): Dictionary {
            // On an exact tie of `(version, updatedAt)`, `isNewer` returns true here, so [fresh]
            // wins both the metadata and the overlapping keys.
            val freshNewer = isNewer(candidate = fresh, reference = cached)
            // Despite the names, `version` holds the newer snapshot and `metadataBase` the older.
            // With cached v3 and fresh v2, the metadata comes from cached and fresh's entries
            // become the base.
            val version = if (freshNewer) fresh else cached
            val metadataBase = if (freshNewer) cached else fresh
            // `+` keeps the right-hand value on a shared key, so the newer snapshot must be the
            // right operand.
            return Dictionary(
                version = version.version,
                updatedAt = version.updatedAt,
                // Start from the older snapshot, then overlay the newer snapshot's entries.
                // Overlapping keys resolve to the newer one; keys found in only one survive.
                entries = metadataBase.entries + version.entries,
                shortForms = metadataBase.shortForms + version.shortForms,
            )
        }

        /**
         * The public way to build a [Dictionary] from raw data: both maps are [cleaned] (trimmed
         * keys, blank rows dropped), and the short forms default to none.
         */
        fun of(
            version: Int,
            updatedAt: Long,
            entries: Map<String, String>,
            short: Map<String, String> = emptyMap(),
        ): Dictionary = Dictionary(
            version = version,
            updatedAt = updatedAt,
            entries = cleaned(entries),
            shortForms = cleaned(short),
        )
    }
}
