/*
 * Turns one snapshot of observations about the helper into a single next step. It applies a strict
 * priority: a successful liveness answer outranks process presence, and presence outranks the
 * transport and the announce wait. It holds no state, so callers re-run it with fresh inputs after
 * acting on `WaitForAnnounce`, each time with a larger `waitedForAnnounceMs`.
 */
package dev.landarex.core.helper

/**
 * Decides what to do about the helper from the observed [ConvergenceInputs]. Pure — it takes no
 * transport and returns one [ConvergenceAction].
 *
 * 1. If the helper answered the liveness call, its identity decides: a match means no action, a
 *    different one means kill-then-spawn.
 * 2. Otherwise process presence decides: absent means spawn; present means, on the broadcast transport,
 *    waiting out the rest of the re-announce interval, and after it (or on any other transport)
 *    kill-then-spawn; unknown presence leaves the decision undecided.
 */
object Convergence {

    /**
     * Example: liveness fails, the process is present, the transport is broadcast, 4000 ms have
     * been waited and the interval is 10000 ms; the result is `WaitForAnnounce(6000)`.
     */
    fun decide(input: ConvergenceInputs): ConvergenceAction {
        // A successful liveness answer settles it by identity alone.
        if (input.helperAnswersLiveness) {
            // `appIdentity` is never null, so a null `helperIdentity` after a successful answer
            // always leads to `KillThenSpawn`, and the message shows 'null'.
            return if (input.helperIdentity == input.appIdentity) {
                ConvergenceAction.None
            } else {
                // The reason string quotes both identities for the log.
                ConvergenceAction.KillThenSpawn(
                    "helper reports identity '${input.helperIdentity}', app is '${input.appIdentity}'"
                )
            }
        }

        // Liveness failed: fall back to whether a helper process is present.
        return when (input.processPresent) {
            // A confirmed absence is the only case where spawning happens without a kill.
            false -> ConvergenceAction.Spawn
            // Present but silent: on the broadcast transport wait for the re-announce first.
            true -> {
                val waited = input.waitedForAnnounceMs
                // A null wait counts as nothing waited yet. Once `waited` reaches the interval,
                // for example 10000 of 10000, the helper is given up on.
                if (input.transportIsBroadcast && (waited == null || waited < input.reAnnounceIntervalMs)) {
                    // With a null wait this asks for the full interval, 10000 ms by default.
                    ConvergenceAction.WaitForAnnounce(input.reAnnounceIntervalMs - (waited ?: 0L))
                } else {
                    // This branch is taken on any non-broadcast transport straight away, with no
                    // wait.
                    ConvergenceAction.KillThenSpawn(
                        "a process named as the helper is present but is not answering this app"
                    )
                }
            }
            // Presence could not be checked.
            null -> ConvergenceAction.Undecided(
                "nothing answered, and whether a helper process is already present -- or coming up -- could not be checked"
            )
        }
    }
}
