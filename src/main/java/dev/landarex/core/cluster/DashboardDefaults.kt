package dev.landarex.core.cluster

object DashboardDefaults {
    const val THEME_ID = "t9"

    val THEME_ORDER: List<String> = listOf("t9")

    /** Returns [requested] if it is listed, else the first listed id from [THEME_ORDER], else null. */
    fun resolveId(
        requested: String?,
        listed: Collection<String>,
    ): String? =
        when {
            // Unlisted or null ids fall back to the first listed THEME_ORDER id, or null if none
            // is listed.
            requested != null && requested in listed -> requested
            else -> THEME_ORDER.firstOrNull { it in listed }
        }
}
