package dev.landarex.core.translate

/**
 * Resolves which activity is the device's home and whether it may be used as a target.
 * Pure Kotlin, no Android references.
 */
object HomePackage {

    /** Namespace prefix the Android framework gives the pieces of its own UI. */
    const val PLATFORM_PACKAGE: String = "android"

    /** Simple name (the class after the last dot) of Android's app-chooser activity. */
    const val RESOLVER_ACTIVITY: String = "ResolverActivity"

    /** Packages that take the home role only as a fallback when no real home answers. */
    val FALLBACK_PACKAGES: Set<String> = setOf("com.byd.fallbackhome")

    /** Simple class name of a fallback home activity. */
    const val FALLBACK_ACTIVITY: String = "FallbackHome"

    /** How one home candidate is classed when the chooser lists several. */
    private fun verdict(activity: HomeActivity, ownPackage: String, otherPackage: String?): HomeVerdict =
        when {
            // Own or other package is checked first, so either is refused even when it is also a
            // system or fallback home.
            activity.packageName == ownPackage || activity.packageName == otherPackage -> HomeVerdict.REFUSED
            // Fallback is checked before system, so a system fallback home is never counted as a
            // launcher.
            isFallback(activity) -> HomeVerdict.FALLBACK
            !activity.system -> HomeVerdict.NOT_SYSTEM
            // A system BYD home is set apart here, so it never counts toward the single launcher.
            TargetPolicy.isByd(activity.packageName) -> HomeVerdict.BYD
            else -> HomeVerdict.LAUNCHER
        }

    /** Whether [activity] is the chooser rather than a home. */
    fun isChooser(activity: HomeActivity): Boolean =
        activity.packageName == PLATFORM_PACKAGE ||
            activity.activityName.substringAfterLast('.') == RESOLVER_ACTIVITY

    /** Whether [activity] is a fallback home rather than a launcher, by package or by class. */
    fun isFallback(activity: HomeActivity): Boolean =
        activity.packageName in FALLBACK_PACKAGES ||
            activity.activityName.substringAfterLast('.') == FALLBACK_ACTIVITY

    /**
     * When the home is the chooser: resolves to the launcher only if exactly one package among [homes]
     * is a plain launcher; otherwise [HomeUnresolved.CHOOSER]. All candidates are kept on record.
     */
    fun oneLauncher(
        homes: List<HomeActivity>,
        ownPackage: String,
        otherPackage: String?,
    ): HomeResolution {
        // Blank packages are dropped and equal entries merged before classing, so neither can add
        // to the count.
        val candidates = homes
            .filter { it.packageName.isNotBlank() }
            .distinct()
            .map { HomeCandidate(it, verdict(it, ownPackage, otherPackage)) }
        val launchers = candidates.filter { it.verdict == HomeVerdict.LAUNCHER }
        // No launchers and launchers from two or more packages both end as the chooser, e.g.
        // a/.Main, a/.Alt, b/.Home gives 2.
        return when (launchers.map { it.activity.packageName }.distinct().size) {
            // Counted by package: one package with several home activities still names one home.
            1 -> {
                // Of several activities in the one package, the first in the order of [homes] is
                // taken.
                val host = launchers.first().activity
                HomeResolution.Resolved(host.packageName, host.activityName, candidates)
            }
            else -> HomeResolution.Unresolved(HomeUnresolved.CHOOSER, candidates)
        }
    }

    /** Whether the state for [packageName] can be read as it was before; delegates to [TargetPolicy.isTarget]. */
    fun readAsBefore(packageName: String, ownPackage: String, extra: Set<String>, otherPackage: String?): Boolean =
        TargetPolicy.isTarget(packageName, ownPackage, extra, otherPackage, null)

    /**
     * Resolves the current home [activity]: a missing or blank home is [HomeUnresolved.NO_HOME]; the
     * chooser defers to [oneLauncher] over [homes]; our own or the other package is
     * [HomeUnresolved.REFUSED]; a fallback home is [HomeUnresolved.FALLBACK_ONLY]; a non-system home is
     * [HomeUnresolved.NOT_SYSTEM]; anything else is resolved.
     */
    fun resolve(
        activity: HomeActivity?,
        ownPackage: String,
        otherPackage: String?,
        homes: () -> List<HomeActivity> = { emptyList() },
    ): HomeResolution {
        if (activity == null || activity.packageName.isBlank()) {
            return HomeResolution.Unresolved(HomeUnresolved.NO_HOME)
        }
        // [homes] is only invoked for the chooser, so the candidate list is built only when
        // needed.
        if (isChooser(activity)) return oneLauncher(homes(), ownPackage, otherPackage)
        return when {
            // Unlike [verdict], there is no BYD check here, so a system BYD home resolves
            // directly.
            activity.packageName == ownPackage || activity.packageName == otherPackage ->
                HomeResolution.Unresolved(HomeUnresolved.REFUSED)
            isFallback(activity) -> HomeResolution.Unresolved(HomeUnresolved.FALLBACK_ONLY)
            !activity.system -> HomeResolution.Unresolved(HomeUnresolved.NOT_SYSTEM)
            else -> HomeResolution.Resolved(activity.packageName, activity.activityName)
        }
    }
}
