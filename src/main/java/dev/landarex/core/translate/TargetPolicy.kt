package dev.landarex.core.translate

/**
 * Decides which packages the engine reads.
 */
object TargetPolicy {
    const val SETTINGS = "com.android.settings"
    const val SYSTEM_UI = "com.android.systemui"

    /** Always read. */
    val DEFAULTS: Set<String> = linkedSetOf(SETTINGS, SYSTEM_UI)

    /** Package prefixes of BYD's own apps. */
    val BYD_PREFIXES: List<String> = listOf("com.byd.", "com.bydauto.")

    /**
     * Each prefix ends in a dot, so only packages inside those namespaces match.
     */
    fun isByd(packageName: String): Boolean =
        BYD_PREFIXES.any { packageName.startsWith(it) }

    /**
     * Should the engine read [packageName]?
     *
     * [ownPackage] and [exclude] are never read; [DEFAULTS], [extra], BYD
     * packages and [include] are.
     */
    fun isTarget(
        packageName: String?,
        ownPackage: String,
        extra: Set<String> = emptySet(),
        exclude: String? = null,
        include: String? = null,
    ): Boolean {
        // Checked first, so neither extra nor include can make the engine read its own package.
        if (packageName.isNullOrBlank() || packageName == ownPackage) return false
        // A package opting out stays opted out even if it sits in DEFAULTS.
        if (exclude != null && packageName == exclude) return false
        // DEFAULTS, extra, BYD packages and include are all accepted equally; none outranks
        // another.
        return packageName in DEFAULTS ||
            packageName in extra ||
            isByd(packageName) ||
            (include != null && packageName == include)
    }

    /**
     * The packages to read: [DEFAULTS] plus [extra].
     */
    fun targets(extra: Set<String>): Set<String> =
        if (extra.isEmpty()) DEFAULTS else DEFAULTS + extra
}
