package dev.landarex.core.catalogue

/**
 * Symbol-by-symbol comparison of a reference [Catalogue] with a live one.
 *
 *  * [identical] == [referenceCount] == [liveCount] -> every symbol kept its value.
 *  * anything changed, disappeared or appeared -> the values are not stable between runs.
 */
public data class CatalogueDiff(
    public val referenceCount: Int,
    public val liveCount: Int,
    public val identical: Int,
    /** key -> (reference value, live value) */
    public val changed: Map<String, Pair<Int, Int>>,
    /** Present in the reference but not in the live catalogue. */
    public val onlyInReference: List<String>,
    /** Present in the live catalogue but not in the reference. */
    public val onlyInLive: List<String>,
) {
    public val isStable: Boolean get() = changed.isEmpty() && onlyInReference.isEmpty() && onlyInLive.isEmpty()

    /**
     * The order matters. With both catalogues empty, isStable is true, so the empty checks must
     * come first or an empty run would read as IDENTICAL.
     */
    public fun summary(): String = when {
        referenceCount == 0 -> "no reference catalogue to compare against."
        liveCount == 0 -> "nothing was harvested this run, so there is nothing to compare."
        isStable -> "IDENTICAL: all $identical symbols carry the same value as the " +
            "reference run. Fid values are stable between runs on this firmware, which " +
            "is what the addressing design assumes."
        else -> "DIFFERENT: ${changed.size} symbol(s) changed value, " +
            "${onlyInReference.size} disappeared, ${onlyInLive.size} appeared. Fid values " +
            "are NOT stable between runs on this firmware -- a cached resolved address " +
            "cannot be trusted across a restart, and the addressing design needs revisiting."
    }

    /**
     * Each of the three lists is capped at max separately, so up to 3 * max lines come back; max =
     * 10 gives at most 30.
     */
    public fun examples(max: Int = 10): List<String> = buildList {
        changed.entries.take(max).forEach { (key, value) ->
            add("changed: $key ${value.first} -> ${value.second}")
        }
        onlyInReference.take(max).forEach { add("gone: $it") }
        onlyInLive.take(max).forEach { add("new: $it") }
    }

    public companion object {
        public fun of(reference: Catalogue, live: Catalogue): CatalogueDiff {
            val changed = mutableMapOf<String, Pair<Int, Int>>()
            var identical = 0
            for ((key, ref) in reference.symbols) {
                // Keys missing from the live catalogue are skipped here and reported through
                // onlyInReference, so identical + changed.size + onlyInReference.size equals
                // referenceCount.
                val now = live.symbols[key] ?: continue
                if (now == ref) identical++ else changed[key] = Pair(ref, now)
            }
            return CatalogueDiff(
                referenceCount = reference.symbols.size,
                liveCount = live.symbols.size,
                identical = identical,
                changed = changed,
                onlyInReference = (reference.symbols.keys - live.symbols.keys).sorted(),
                onlyInLive = (live.symbols.keys - reference.symbols.keys).sorted(),
            )
        }
    }
}
