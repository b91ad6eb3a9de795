package dev.landarex.core.voice

/**
 * Voice app launching: pulls the spoken app name out of an "open X" utterance and
 * matches it against the apps that are installed.
 *
 *  - Only installed apps are ever matched; an unmatched name gives [AppMatch.None].
 *  - Dealer / diagnostic / engineering / factory-test tooling is filtered out of the
 *    set entirely.
 *
 * Matching is a small fixed table of aliases plus a label-substring fallback.
 */
object VoiceAppLaunch {

    /** An alias row: the spoken words that mean an app, and the label fragments that
     * identify it. */
    data class Alias(
        /** Spoken words that mean this app. */
        val triggers: Set<String>,
        /** Substrings matched against an installed app's normalised label. */
        val fragments: List<String>,
        /** When set and a navigator package is given, that installed package is chosen
         *  directly. */
        val navigator: Boolean = false,
    )

    private const val MIN_NAME_LETTERS = 3

    private val OPEN_VERBS =
        setOf("", "", "", "", "", "", "", "")
    // Extra words dropped from a spoken app name, besides [VoiceGrammar.FILLER_WORDS].
    private val APP_FILLER = setOf("", "", "", "", "", "")

    private val ALIASES = listOf(
        Alias(setOf("", "", "", "", ""), listOf("", "", "maps", "navi", "navig"), navigator = true),
        Alias(setOf("", "", "", ""), listOf("", "", "", "", "")),
        Alias(setOf("", "", ""), listOf("", "", "")),
        Alias(setOf("", "", ""), listOf("", "setting")),
        Alias(setOf("", "", "", ""), listOf("", "", "", "", "")),
    )

    /** Every alias trigger plus the app filler words. */
    val VOCABULARY: Set<String> = (ALIASES.flatMap { it.triggers } + APP_FILLER).toSet()

    /** Developer / dealer / diagnostic tooling. Never offered to a driver. */
    private val BLOCKED_FRAGMENTS = listOf(
        "engineer", "factory", "factorytest", "autotest", "diagnos", "diag", "",
        "", "", "debugtool", "dealer", "service.tool", "", "burnin",
    )

    /** True unless the package name contains a blocked fragment. */
    fun isLaunchable(packageName: String): Boolean {
        val p = packageName.lowercase()
        return BLOCKED_FRAGMENTS.none { p.contains(it) }
    }

    /**
     * Extract the spoken app name from an "open/run X" utterance, or null when it isn't an
     * app-launch request.
     */
    fun spokenAppName(transcript: String): String? {
        val words = RussianText.normalise(transcript).split(' ').filter { it.isNotEmpty() && it != "" }
        if (words.isEmpty() || words.first() !in OPEN_VERBS) return null
        val name = words.drop(1)
            .filterNot { it in VoiceGrammar.FILLER_WORDS || it in APP_FILLER }
            .joinToString(" ").trim()
        return name.ifEmpty { null }
    }

    /**
     * Resolve a spoken app name against the installed launchable apps. [navigatorPackage]
     * is consulted only when a navigator alias is named. Returns [AppMatch.None] for an
     * empty or unrecognised request.
     */
    fun match(
        spokenName: String,
        installed: List<InstalledApp>,
        navigatorPackage: String? = null,
    ): AppMatch {
        val apps = installed.filter { isLaunchable(it.packageName) }
        val spoken = RussianText.normalise(spokenName).trim()
        if (spoken.isEmpty() || apps.isEmpty()) return AppMatch.None

        // 1. A navigator alias goes straight to the given navigator package when it is installed.
        val aliasIt = ALIASES.firstOrNull { a -> a.triggers.any { spoken == it || it in spoken.split(' ') } }
        if (aliasIt != null && aliasIt.navigator && navigatorPackage != null) {
            apps.firstOrNull { it.packageName == navigatorPackage }?.let { return AppMatch.One(it) }
        }

        // 2. An exact label match wins outright (disambiguates before any substring machinery).
        apps.filter { RussianText.normalise(it.label) == spoken }
            .let { if (it.size == 1) return AppMatch.One(it.single()) else if (it.size > 1) return AppMatch.Many(it) }

        // 3. Label-substring match against the alias fragments, or the words of the spoken
        //    name. One hit → One, several → Many, none → None.
        val fragments = aliasIt?.fragments ?: nameWords(spoken)
        val hits = apps.filter { app ->
            val l = RussianText.normalise(app.label)
            fragments.any { l.contains(it) }
        }
        return when (hits.size) {
            0 -> AppMatch.None
            1 -> AppMatch.One(hits.single())
            else -> AppMatch.Many(hits)
        }
    }

    private fun nameWords(spoken: String): List<String> =
        spoken.split(' ').filter { it.length >= MIN_NAME_LETTERS }
}
