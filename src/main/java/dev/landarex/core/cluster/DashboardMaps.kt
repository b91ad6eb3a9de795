package dev.landarex.core.cluster

/**
 * Codecs and guards for the theme map: "id=flag" pairs joined by ',', where the flag says whether
 * the theme has a usable map rect. Entries with an unknown id or a flag other than 0/1 are dropped.
 */
object DashboardMaps {
    /** Blank or missing → empty; malformed entries are skipped. */
    fun decode(encoded: String?): Map<String, Boolean> {
        if (encoded.isNullOrBlank()) return emptyMap()
        val out = mutableMapOf<String, Boolean>()
        for (pair in encoded.split(',')) {
            // An entry without '=' gives an empty flag, which the 0/1 check drops.
            val token = pair.substringBefore('=', "")
            val presence = pair.substringAfter('=', "")
            if (DashboardSettings.isThemeId(token) && (presence == "0" || presence == "1")) {
                // On a duplicate id the later entry wins.
                out[token] = presence == "1"
            }
        }
        return out
    }

    /** Does some drive look host the navigator? True when a look's theme id is missing from [known],
     *  resolves to nothing, or resolves to a theme not flagged as lacking a map rect. Walks
     *  [DriveLook.entries], never the map's keys. */
    fun hostsNavigator(settings: DashboardSettings, known: Map<String, Boolean>): Boolean =
        DriveLook.entries.any { drive ->
            val themeId = settings.lookFor(drive).themeId
            // A configured id absent from the map counts as hosting without trying to resolve it.
            if (themeId != null && themeId !in known) return@any true
            val resolved = DashboardDefaults.resolveId(themeId, known.keys)
            // Anything other than an explicit false, including a resolved id with no entry, counts
            // as hosting.
            resolved == null || known[resolved] != false
        }

    /** Encode form of [decode]. */
    fun encode(catalogue: ThemeCatalogue): String =
        catalogue.themes.joinToString(",") { "${it.id}=${if (it.mapRect != null && it.mapRect.isUsable) 1 else 0}" }
}
