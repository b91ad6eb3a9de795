package dev.landarex.core.cluster

/**
 * What the density driver has learned, kept as a pure value.
 *
 * Two facts are remembered: which packages are unsafe, and which density each panel had
 * natively.
 *
 * @param learnedByBuild which build the unsafe set was learned on. Empty means nothing has been
 *   learned.
 * @param unsafePackages packages learned to be unsafe on [learnedByBuild].
 * @param nativeByPanel panel key to native density. Kept across builds.
 */
data class DensityMemory(
    val learnedByBuild: String = "",
    val unsafePackages: Set<String> = emptySet(),
    val nativeByPanel: Map<String, Int> = emptyMap(),
) {

    /** Forgets the unsafe set when it was learned on a different build. */
    fun forBuild(buildIdentity: String): DensityMemory =
        if (buildIdentity == learnedByBuild) this else copy(learnedByBuild = buildIdentity, unsafePackages = emptySet())

    /**
     * This does not check the build; a stale set is cleared only by forBuild.
     */
    fun isUnsafe(packageName: String): Boolean = packageName in unsafePackages

    /**
     * The set stays tagged with learnedByBuild, so it is forgotten on the next build change.
     * Re-adding a package leaves the set unchanged.
     */
    fun learnUnsafe(packageName: String): DensityMemory = copy(unsafePackages = unsafePackages + packageName)

    /**
     * The density to treat as native: the remembered one for [panelKey] when [useNative] is set
     * and one is known, otherwise [live].
     */
    fun nativeDensityFor(panelKey: String, live: Int, useNative: Boolean): Int =
        if (useNative) nativeByPanel[panelKey] ?: live else live

    /** Records [density] as the panel's native one, unless [useNative] is set. */
    fun observingNative(panelKey: String, density: Int, useNative: Boolean): DensityMemory =
        if (useNative) this else copy(nativeByPanel = nativeByPanel + (panelKey to density))

    /**
     * A display named "x" at 1920x720 gives "x@1920x720". A new resolution makes a new key with no
     * remembered native density.
     */
    companion object {
        /** Which panel a learned density belongs to: the display's name and size. */
        fun panelKey(display: DisplayRecord): String =
            "${display.name}@${display.widthPx}x${display.heightPx}"
    }
}
