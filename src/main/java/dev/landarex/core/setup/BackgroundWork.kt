package dev.landarex.core.setup

/** How to reach the BYD background-power screen for this app.
 *
 * Kept free of the Android classes that actually open it: the caller supplies a function that tries
 * one route, and this decides the order and what the outcome means.
 */
object BackgroundWork {
    /** The BYD control centre app. */
    const val BYD_PACKAGE = "com.byd.appstartmanagement"

    /** The control centre's entry activity. */
    const val BYD_ACTIVITY = "com.byd.appstartmanagement.frame.AppStartManagement"

    /**
     * Route declaration order does not affect anything. Only [ORDER] decides which route is tried
     * first.
     */
    enum class Route { BYD_APP_START_MANAGEMENT, APP_DETAILS }

    /** Which screen actually opened. [saysBydScreenMissing] is true whenever the BYD screen itself
     * was not the one shown. */
    enum class Opened(val saysBydScreenMissing: Boolean) {
        BYD_SCREEN(false),
        /**
         * This counts as missing even though a screen opened. Reaching the fallback means the BYD
         * entry returned false or threw.
         */
        APP_DETAILS_INSTEAD(true),
        NOTHING(true),
    }

    /** The routes in preference order: the control centre's own entry, then the generic app-details
     * screen. */
    val ORDER: List<Route> = listOf(Route.BYD_APP_START_MANAGEMENT, Route.APP_DETAILS)

    /** Open the background-power screen, trying routes in [ORDER] via [tryRoute] (returns: launched) and
     * stopping at the first that opened. A throwing route counts as not launched. */
    fun open(tryRoute: (Route) -> Boolean): Opened =
        ORDER.firstNotNullOfOrNull { route ->
            runCatching { if (tryRoute(route)) route else null }.getOrNull()
        }?.let {
            // Reached only with the first route that launched. If every route fails or throws, the
            // result falls through to NOTHING, and [tryRoute] will have been called once per
            // route.
            when (it) {
                Route.BYD_APP_START_MANAGEMENT -> Opened.BYD_SCREEN
                Route.APP_DETAILS -> Opened.APP_DETAILS_INSTEAD
            }
        } ?: Opened.NOTHING
}
