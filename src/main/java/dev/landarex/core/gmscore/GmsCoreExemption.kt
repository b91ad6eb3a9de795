package dev.landarex.core.gmscore

/**
 * The battery exemption for the listed GmsCore forks. Pure logic only: which packages are on
 * the list, what to do about each, and when a check is due -- no I/O.
 */
object GmsCoreExemption {

    /** The fixed list of packages. */
    val PACKAGES: List<String> = listOf(
        "app.revanced.android.gms",
        "com.mgoogle.android.gms",
    )

    /**
     * Order matters: a package that is not installed is never reported as exempt, and an existing
     * exemption wins over a failure earlier in this start.
     */
    fun decide(seen: Seen, failedThisStart: Boolean): Need = when {
        !seen.installed -> Need.NOT_INSTALLED
        seen.exempt -> Need.ALREADY_EXEMPT
        failedThisStart -> Need.FAILED_THIS_START
        else -> Need.ADD
    }

    /** At most one check per minute. A clock that ran backwards is not waited out. */
    const val MIN_INTERVAL_MILLIS: Long = 60_000L

    /**
     * Due when nothing ran yet or the clock went backwards. Example: last 100000, now 159999 is
     * not due; 160000 is.
     */
    fun due(lastMillis: Long?, nowMillis: Long): Boolean =
        lastMillis == null || nowMillis < lastMillis || nowMillis - lastMillis >= MIN_INTERVAL_MILLIS

    fun isListed(packageName: String): Boolean = packageName in PACKAGES

    /** Which of the listed packages actually need the pm call this run. */
    fun toAdd(seen: Map<String, Seen>, failedThisStart: Set<String>): List<String> = PACKAGES.filter {
        // A package missing from seen is decided as Seen.ABSENT.
        decide(seen[it] ?: Seen.ABSENT, failedThisStart.contains(it)) == Need.ADD
    }
}
