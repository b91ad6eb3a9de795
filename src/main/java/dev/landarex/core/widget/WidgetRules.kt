package dev.landarex.core.widget

/**
 * The rules of the floating windows over other apps (the live-figures widget and the engine-sound
 * switch): when they show, their opacity, and the figures derived for them. No Android types.
 */
object WidgetRules {

    /** The faintest opacity a window may have. */
    const val MIN_OPACITY = 0.3f

    /** Fully opaque. */
    const val MAX_OPACITY = 1.0f

    /** Within this share of the baseline, consumption counts as [Trend.FLAT]. */
    const val TREND_BAND = 0.10

    /** The gear code of reverse: the head unit shows the reversing camera, which nothing may cover. */
    const val GEAR_REVERSE = 2

    /** How the consumption of the drive compares with the car's usual. */
    enum class Trend { UP, DOWN, FLAT }

    /** [opacity] within [MIN_OPACITY]..[MAX_OPACITY]. */
    fun clampOpacity(opacity: Float): Float = opacity.coerceIn(MIN_OPACITY, MAX_OPACITY)

    /**
     * Whether the window shows: it is [running] and [enabled], it may draw over other apps
     * ([overlayGranted]), this app is not itself in front ([appInForeground]), the app in front
     * ([foregroundPackage], null when unknown) is not one of [hiddenApps], and the car is not in
     * reverse.
     */
    fun visible(
        running: Boolean,
        enabled: Boolean,
        overlayGranted: Boolean,
        appInForeground: Boolean,
        foregroundPackage: String?,
        hiddenApps: Set<String>,
        gear: Int?,
    ): Boolean =
        running && enabled && overlayGranted && !appInForeground &&
            (foregroundPackage == null || foregroundPackage !in hiddenApps) &&
            gear != GEAR_REVERSE

    /** Kilometres per percent of charge, from the range estimate and the charge; null when either is missing. */
    fun kmPerPercent(estimateKm: Double?, socPercent: Double?): Double? {
        if (estimateKm == null || socPercent == null || socPercent <= 0.0) return null
        return estimateKm / socPercent
    }

    /**
     * The [consumption] of the drive against [baseline] (both kWh/100 km): [Trend.FLAT] within
     * [TREND_BAND] of it, else up or down; null when either is missing or the baseline is not positive.
     */
    fun trend(consumption: Double?, baseline: Double?): Trend? {
        if (consumption == null || baseline == null || baseline <= 0.0) return null
        val ratio = consumption / baseline
        return when {
            ratio > 1.0 + TREND_BAND -> Trend.UP
            ratio < 1.0 - TREND_BAND -> Trend.DOWN
            else -> Trend.FLAT
        }
    }
}
