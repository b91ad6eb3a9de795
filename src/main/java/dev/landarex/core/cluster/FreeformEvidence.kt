package dev.landarex.core.cluster

/**
 * What attempting freeform rendering on the cluster has cost on a given
 * firmware, and whether another attempt is warranted.
 */
data class FreeformEvidence(
    val firmwareFingerprint: String = "",
    val verdict: FreeformVerdict = FreeformVerdict.UNKNOWN,
    val failureBootCounts: Set<Int> = emptySet(),
    val attemptedAtBootCount: Int? = null,
) {
    /**
     * The one graded write.
     *
     * Without [segueWasOpen] the verdict becomes NEEDS_RESTART, unless it is
     * already PERMANENTLY_IGNORED. With it, [bootCount] is remembered as a
     * failing boot (at most [REMEMBERED_FAILING_BOOTS] of them, lowest first),
     * and [FAILING_BOOTS_FOR_PERMANENT] distinct failing boots make the verdict
     * permanent.
     */
    fun coerced(bootCount: Int, segueWasOpen: Boolean) = when {
        // Without the segue the failure history stays as it was, so this boot is not blocked and
        // mayAttempt can still allow another try during it.
        !segueWasOpen ->
            if (verdict != FreeformVerdict.PERMANENTLY_IGNORED) copy(verdict = FreeformVerdict.NEEDS_RESTART)
            else this // already out; nothing new is learnt
        else -> {
            // A boot already recorded adds nothing, so repeated failures in one boot count once.
            // Sorting before take keeps the lowest eight: {3, 1} plus 2 gives {1, 2, 3}.
            val counts = (failureBootCounts + bootCount).sorted().take(REMEMBERED_FAILING_BOOTS).toSet()
            // With the threshold at 2, {5} plus 5 stays at one boot and gives NEEDS_RESTART, while
            // {5} plus 6 gives PERMANENTLY_IGNORED.
            val persistent = counts.size >= FAILING_BOOTS_FOR_PERMANENT
            copy(
                verdict = if (persistent) FreeformVerdict.PERMANENTLY_IGNORED else FreeformVerdict.NEEDS_RESTART,
                failureBootCounts = counts,
            )
        }
    }

    /** Notes that an attempt is being made during [bootCount]. */
    fun attempting(bootCount: Int) = copy(attemptedAtBootCount = bootCount)

    /** Evidence for [fingerprint]; starts over when the firmware has changed. */
    fun forFirmware(fingerprint: String): FreeformEvidence =
        if (fingerprint != firmwareFingerprint) FreeformEvidence(firmwareFingerprint = fingerprint) else this

    /**
     * Has this firmware not failed freeform during [bootCount]?
     *
     * False means a failure was already recorded for this boot. True does not
     * establish that anything is in force; [mayAttempt] is what spends it.
     */
    fun couldBeInForce(bootCount: Int): Boolean = bootCount !in failureBootCounts

    /**
     * Is an automatic attempt warranted at all?
     *
     * Never on a boot that already failed, and with a PERMANENTLY_IGNORED
     * verdict not again on the boot that already attempted.
     */
    fun mayAttempt(bootCount: Int): Boolean = when {
        // This check comes first, so a boot with a recorded failure is refused even when the
        // verdict is ACTIVE or UNKNOWN.
        !couldBeInForce(bootCount) -> false
        verdict != FreeformVerdict.PERMANENTLY_IGNORED -> true
        else -> attemptedAtBootCount != bootCount
    }

    /** Freeform worked: the verdict becomes ACTIVE and the failure history is cleared. */
    fun succeeded(): FreeformEvidence = copy(
        verdict = FreeformVerdict.ACTIVE,
        failureBootCounts = emptySet(),
    )

    /**
     * A PERMANENTLY_IGNORED verdict gives false here, so the user is not asked to restart.
     */
    val shouldAskForRestart: Boolean
        get() = verdict == FreeformVerdict.NEEDS_RESTART

    companion object {
        /** Failing boots after which the verdict becomes PERMANENTLY_IGNORED - see [coerced]. */
        const val FAILING_BOOTS_FOR_PERMANENT = 2

        /** The most failing boots kept in [failureBootCounts]. */
        const val REMEMBERED_FAILING_BOOTS = 8
    }
}
