package dev.landarex.core.cluster

/**
 * JavaScript source the runtime evaluates in the cluster WebView.
 */
object RuntimeCalls {

    /** A theme file name as accepted in the theme query. */
    private val THEME_FILE = Regex("^[A-Za-z0-9_-]{1,40}\\.js$")

    /**
     * Natural ordering for theme ids, so `t9` precedes `t38` and `t47-2`
     * precedes `t47-10`.
     */
    val THEME_ORDER: Comparator<String> = Comparator { a, b ->
        val chunk = Regex("[0-9]+|[^0-9]+")
        // "t47-2" splits into "t", "47", "-", "2"; digit and non-digit runs alternate.
        val ap = chunk.findAll(a).map { it.value }.toList()
        val bp = chunk.findAll(b).map { it.value }.toList()
        var cmp = 0
        var i = 0
        val n = minOf(ap.size, bp.size)
        while (i < n && cmp == 0) {
            val x = ap[i]; val y = bp[i]
            // Only two digit runs compare numerically; any other pair compares as plain strings.
            cmp = if (x[0] in '0'..'9' && y[0] in '0'..'9') {
                val xi = x.trimStart('0'); val yi = y.trimStart('0')
                // After trimming zeros, the shorter run is smaller: "9" vs "38" gives t9 before
                // t38.
                if (xi.length != yi.length) xi.length - yi.length else xi.compareTo(yi)
            } else x.compareTo(y)
            i++
        }
        // Numerically equal runs ("01" vs "1") fall through to the chunk count,
        // then to the plain string comparison.
        if (cmp != 0) cmp else if (ap.size != bp.size) ap.size - bp.size else a.compareTo(b)
    }
    /**
     * Evaluates to "null" until the runtime exists and reports ready.
     */
    const val CATALOGUE = "JSON.stringify(window.ClusterRuntime && ClusterRuntime.ready ? ClusterRuntime.catalogue() : null)"
    const val STATS = "JSON.stringify(window.ClusterRuntime ? ClusterRuntime.stats() : null)"

    /**
     * Theme id, look key and language are quoted; palette and config are spliced in raw, so config
     * must already be JSON text.
     */
    fun select(
        themeId: String,
        palette: DashPalette,
        look: DriveLook,
        lang: String,
        config: String = DashboardScales.DEFAULT.configJson(null),
    ): String =
        "JSON.stringify(ClusterRuntime.select(${JsonText.quote(themeId)},${palette.toJson()},${JsonText.quote(look.key)},${JsonText.quote(lang)},$config))"

    /**
     * Fits the runtime page to the given box. The runtime reports whether the
     * geometry applied.
     */
    fun fit(box: PageBox): String =
        "JSON.stringify(!!(window.ClusterRuntime && ClusterRuntime.fit && ClusterRuntime.fit(${box.toJson()})))"

    /** Switches the runtime pattern; the runtime reports whether it applied. */
    fun pattern(fade: Boolean): String =
        "JSON.stringify(!!(window.ClusterRuntime && ClusterRuntime.pattern && ClusterRuntime.pattern($fade)))"

    /** A comma separated list of exact filenames, safe inside the theme query string. */
    fun themeQuery(files: List<String>): String =
        files.filter { THEME_FILE.matches(it) }.sortedWith(THEME_ORDER).joinToString(",")

    /**
     * Not wrapped in JSON.stringify, so the evaluation result carries no status.
     */
    fun update(data: DashboardData): String = "ClusterRuntime.update(${data.toJson()})"
}
