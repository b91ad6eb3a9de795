package dev.landarex.core.translate

/** The homepage pass's inputs, as diagnosis renders them. */
data class HomeStatus(
    val switchOn: Boolean,
    val resolution: HomeResolution,
    /** Third-party names this pass keeps English. */
    val thirdPartyNames: Int = 0,
) {
    fun render(): String = buildString {
        append("home screen (R-TR32..R-TR38): switch ${if (switchOn) "on" else "off"}")
        append("; home package: ${resolution.render()}")
        // Without a resolved home the name count is omitted rather than shown beside no home.
        if (resolution is HomeResolution.Resolved) {
            append("; $thirdPartyNames third-party app names kept English")
        }
    }
}
