package dev.landarex.core.cars

/**
 * The known BYD models the app can name.
 *
 * A new model is one more [CarEntry] in [ALL]. [GENERIC] is the fallback entry.
 */
object CarCatalogue {

    val GENERIC = CarEntry(
        id = "generic",
        name = "BYD",
    )

    /** The BYD Song PLUS, 2025 facelift, with a precise body shape and dimensions. */
    val SONG_PLUS_2025 = CarEntry(
        id = "song_plus_2025", name = "BYD Song PLUS (2025 facelift)",
        tokens = setOf("songplus", "sealu"),
        shape = CarShape.PRECISE,
        proportions = CarProportions(
            0.3958115183246073, 0.2104712041884817, 0.7895287958115182,
            0.285,
            0.735, 0.70, 0.88, 0.93,
            0.145, 0.049, 0.26,
        ),
        dimensions = CarDimensionsMm(length = 4775, width = 1890, wheelbase = 2765),
        packSizesKwh = listOf(87.0),
    )

    /**
     * Order matters: suggest returns the first matching entry in this list.
     */
    val ALL: List<CarEntry> = listOf(
        GENERIC,
        SONG_PLUS_2025,
        CarEntry("song_pro", "BYD Song Pro", setOf("songpro")),
        CarEntry("song_l", "BYD Song L", setOf("songl")),
        CarEntry("seal", "BYD Seal", packSizesKwh = listOf(61.4, 82.5)),
        CarEntry("seal_06", "BYD Seal 06", setOf("seal06")),
        CarEntry("seal_07", "BYD Seal 07", setOf("seal07")),
        CarEntry("sealion_05", "BYD Sealion 05", setOf("sealion05")),
        CarEntry("sealion_06", "BYD Sealion 06", setOf("sealion06")),
        CarEntry("sealion_07", "BYD Sealion 07", setOf("sealion07")),
        CarEntry("qin_plus", "BYD Qin PLUS", setOf("qinplus")),
        CarEntry("qin_l", "BYD Qin L", setOf("qinl")),
        CarEntry("han", "BYD Han", packSizesKwh = listOf(85.4)),
        CarEntry("tang", "BYD Tang", setOf("tang")),
        CarEntry("yuan_plus", "BYD Yuan PLUS", setOf("yuanplus")),
        CarEntry("yuan_up", "BYD Yuan UP", setOf("yuanup")),
        CarEntry("atto_2", "BYD Atto 2", setOf("atto2")),
        CarEntry("atto_3", "BYD Atto 3", setOf("atto3"), packSizesKwh = listOf(49.9, 60.5)),
        CarEntry("dolphin", "BYD Dolphin", packSizesKwh = listOf(44.9, 60.5)),
        CarEntry("seagull", "BYD Seagull", setOf("seagull")),
        CarEntry("leopard_3", "BYD Leopard 3 / Tai 3", setOf("leopard3", "tai3"), packSizesKwh = listOf(72.9)),
    )

    /** Lookup by id. Null when unknown — the caller falls back to [GENERIC], not an error. */
    private val byId = ALL.associateBy { it.id }

    /**
     * A null id returns null without a map lookup.
     */
    fun byId(id: String?): CarEntry? = id?.let(byId::get)

    /**
     * Resolve the car to draw: the user's confirmed choice if it is still known, otherwise
     * the suggestion, otherwise generic.
     */
    fun resolve(confirmedId: String?, suggestion: CarSuggestion?): CarEntry =
        byId(confirmedId) ?: suggestion?.entry ?: GENERIC

    /**
     * Suggest a model from raw build property strings.
     *
     * @param properties Build property names mapped to their values.
     * @param sdk The running build's SDK. Entries whose minSdk is above it are not considered.
     */
    fun suggest(
        properties: Map<String, String?>,
        sdk: Int,
        entries: List<CarEntry> = ALL,
    ): CarSuggestion? {
        // The first property, in the map's iteration order, that matches any entry decides the
        // result, so that order is the priority order.
        for ((name, value) in properties) {
            if (value.isNullOrBlank()) continue
            val candidates = CarTokens.candidates(value)
            // Within one property value, entries are tried in list order, so an earlier entry in
            // ALL wins over a later one.
            for (entry in entries) {
                if (entry.minSdk > sdk) continue
                // Reports the entry's first token, in its set's iteration order, that the
                // candidates contain.
                val token = entry.tokens.firstOrNull(candidates::contains) ?: continue
                return CarSuggestion(entry, name, value, token)
            }
        }
        // Also reached for an empty map or all-blank values. resolve then falls back to GENERIC.
        return null
    }
}
