package dev.landarex.core.cluster

/**
 * Chooses which [ClusterTransport] to place the app with on this head unit, from
 * facts the app probes rather than guesses.
 *
 * Pure: it takes plain inputs and answers a [TransportChoice].
 *
 * A `null` preference selects [DEFAULT] (the mirror). Visibility is checked first,
 * because no transport can place anything on a head unit whose cluster display is
 * invisible to every process.
 */
object TransportSelector {

    /** The transport this app reaches for when nothing else is known. */
    val DEFAULT: ClusterTransport = ClusterTransport.MIRROR

    /**
     * Checks run in a fixed order and the first match answers; each later check relies on the
     * earlier ones having returned.
     */
    fun choose(inputs: TransportInputs): TransportChoice {
        // Nothing sees the cluster surface at all, from either process. No transport has
        // anything to place — stop before any of the transport logic below.
        if (!inputs.privilegedSeesCluster && inputs.appProcessSeesCluster != true) {
            return TransportChoice.Unavailable(
                "no cluster surface was found, by this process or by the privileged helper",
            )
        }

        // Read once so every branch below agrees on whether the direct transport may be tried at
        // this boot count.
        val mayAttempt = inputs.freeform.mayAttempt(inputs.bootCount)
        val onePlacedThere = inputs.appProcessSeesCluster == true || inputs.privilegedSeesCluster
        val askRestart = inputs.freeform.shouldAskForRestart

        // The app-process probe has not run yet, so only the direct transport can be tried.
        if (inputs.appProcessSeesCluster == null) {
            // With the probe pending, the direct transport is chosen with the gate armed; when
            // attempts are barred, no mirror is offered here.
            return if (mayAttempt) {
                TransportChoice.Use(
                    ClusterTransport.DIRECT,
                    "the app-process display probe has not run yet",
                    alsoArmGate = true,
                    askForRestart = askRestart,
                )
            } else TransportChoice.Unavailable(
                "the app-process display probe has not run yet, and this firmware has been " +
                    "observed ignoring the freeform gate permanently, so neither transport can " +
                    "place the app",
            )
        }

        if (!onePlacedThere) {
            return if (mayAttempt) {
                TransportChoice.Use(
                    ClusterTransport.DIRECT,
                    "this firmware hides the cluster display from ordinary app processes and the " +
                        "privileged helper cannot see it either, so the mirror transport cannot " +
                        "work here",
                    alsoArmGate = true,
                    askForRestart = askRestart,
                )
            } else TransportChoice.Unavailable(
                "neither this process nor the privileged helper can see the cluster, and this " +
                    "firmware has been observed ignoring the freeform gate permanently, so " +
                    "neither transport can place the app",
            )
        }

        // Accessibility cannot see a window on a private virtual display, so a reader of the
        // projected window pushes a non-mirror preference to the direct transport.
        if (inputs.needsAccessibilityVisibility && mayAttempt &&
            (inputs.preferred ?: DEFAULT) != ClusterTransport.MIRROR
        ) return TransportChoice.Use(
            ClusterTransport.DIRECT,
            "something in the app reads the projected window, and accessibility cannot see " +
                "a window on a private virtual display",
            askForRestart = askRestart,
        )

        // A null preference resolves to DEFAULT, the mirror, so only an explicit DIRECT preference
        // gets past the next check.
        val transport = inputs.preferred ?: DEFAULT

        // The mirror neither reads nor writes the freeform flag.
        if (transport == ClusterTransport.MIRROR) return TransportChoice.Use(
            ClusterTransport.MIRROR,
            if (inputs.preferred == null) "the default (spec 02 R18c)" else "chosen",
        )

        // DIRECT was wanted but may not be tried at this boot, so the mirror is used instead. The
        // reason depends on whether the gate is ignored for good or only until the head unit
        // restarts.
        if (!mayAttempt) return TransportChoice.Use(
            ClusterTransport.MIRROR,
            if (inputs.freeform.verdict == FreeformVerdict.PERMANENTLY_IGNORED) {
                "this firmware has been observed ignoring the freeform gate across a restart, so " +
                    "the direct transport is not retried by itself"
            } else {
                "the gate was armed and the window mode was still coerced away at this boot; it is " +
                    "read once at boot, so the direct transport cannot work again until the head " +
                    "unit restarts"
            },
            askForRestart = askRestart,
        )

        // Reached only when the resolved preference is DIRECT and an attempt is allowed.
        return TransportChoice.Use(
            ClusterTransport.DIRECT,
            if (inputs.preferred == null) "the default" else "chosen",
            askForRestart = askRestart,
        )
    }

    /** Whether choosing [transport] means the gate must be armed. */
    fun needsFreeformGate(transport: ClusterTransport?): Boolean =
        (transport ?: DEFAULT) == ClusterTransport.DIRECT

    /**
     * Whether the freeform gate should be armed: either it was asked for explicitly, or the
     * transport (the default when `null`) is the direct one.
     */
    fun wantsFreeformGate(transport: ClusterTransport?, armGate: Boolean): Boolean =
        armGate || needsFreeformGate(transport)

    /** The `VirtualDisplay` flag combinations to try, in order. */
    fun virtualDisplayFlagPlan(): List<VirtualDisplayFlags> =
        listOf(VirtualDisplayFlags.PUBLIC, VirtualDisplayFlags.PRIVATE)
}
