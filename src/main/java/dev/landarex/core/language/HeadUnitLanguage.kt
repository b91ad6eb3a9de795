package dev.landarex.core.language

/**
 * Pure, Context-free policy for putting the head unit into Russian.
 *
 * Everything here is a function of plain values, so every branch is unit-testable without Android.
 */
object HeadUnitLanguage {

    // --- Launching a settings screen --------------------------------------------------------

    /** Where we send the user, most specific first. */
    val ORDER = listOf(Route.LOCALE_SETTINGS, Route.SYSTEM_SETTINGS, Route.APP_DETAILS)

    enum class Route { LOCALE_SETTINGS, SYSTEM_SETTINGS, APP_DETAILS }

    /**
     * What the user actually landed on. [isLanguageScreen] is false for the system-settings and
     * app-details fallbacks.
     */
    enum class Opened(val route: Route?, val isLanguageScreen: Boolean) {
        LANGUAGE_SCREEN(Route.LOCALE_SETTINGS, true),
        SYSTEM_SETTINGS(Route.SYSTEM_SETTINGS, false),
        APP_DETAILS(Route.APP_DETAILS, false),
        NOTHING(null, false),
    }

    /**
     * Try the routes in order until one starts.
     *
     * [tryRoute] reports whether a route actually launched; a route that throws counts as not started.
     */
    fun open(tryRoute: (Route) -> Boolean): Opened {
        for (route in ORDER) {
            val started = try {
                tryRoute(route)
            } catch (e: Throwable) {
                // Degrade to the next route rather than crashing the caller.
                false
            }
            if (started) {
                return when (route) {
                    Route.LOCALE_SETTINGS -> Opened.LANGUAGE_SCREEN
                    Route.SYSTEM_SETTINGS -> Opened.SYSTEM_SETTINGS
                    Route.APP_DETAILS -> Opened.APP_DETAILS
                }
            }
        }
        return Opened.NOTHING
    }

    // --- Locale tags --------------------------------------------------------------------------

    const val PERSIST_SYS_LOCALE = "persist.sys.locale"
    const val RO_PRODUCT_LOCALE = "ro.product.locale"
    const val RUSSIAN_TAG = ""

    private const val RUSSIAN_LANGUAGE = ""

    private val TAG = Regex("")

    /** Canonical form, or null for anything the tag pattern does not match. */
    fun normalize(tag: String): String? {
        val match = TAG.matchEntire(tag.trim()) ?: return null
        val language = match.groupValues[1].lowercase()
        val region = match.groupValues[2]
        return if (region.isEmpty()) language else "$language-${region.uppercase()}"
    }

    /** True when the language subtag is Russian. A null or unparseable tag is not. */
    fun isRussian(locale: String?): Boolean {
        val canonical = locale?.let { normalize(it) } ?: return false
        return canonical.substringBefore('-') == RUSSIAN_LANGUAGE
    }

    /** Whether any of [tags] is Russian. */
    fun listsRussian(tags: List<String>): Boolean = tags.any(::isRussian)

    /** Whether a locale is the one we offer: [RUSSIAN_TAG] once normalized. */
    fun isOfferedLocale(tag: String): Boolean = normalize(tag) == RUSSIAN_TAG
}
