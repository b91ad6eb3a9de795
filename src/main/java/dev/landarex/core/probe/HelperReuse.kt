package dev.landarex.core.probe

/**
 * The reuse decision for the privileged helper on every connect, kept pure so it is unit-testable
 * on the JVM.
 */
object HelperReuse {

    /**
     * Decides whether a connect reuses the running helper or (re)launches it.
     *
     * @return [HelperDisposition.REUSE] only when [binderAlive] is true AND [deployedIdentity]
     *   equals [expectedIdentity]; [HelperDisposition.REPLACE] for a live binder with a mismatched
     *   identity; [HelperDisposition.LAUNCH] when there is no binder.
     */
    fun decide(binderAlive: Boolean, deployedIdentity: String?, expectedIdentity: String): HelperDisposition =
        when {
            // Checked first: a dead binder always launches, whatever the identities.
            !binderAlive -> HelperDisposition.LAUNCH
            // A null deployed identity never matches, so a live binder reporting none is replaced.
            deployedIdentity == expectedIdentity -> HelperDisposition.REUSE
            else -> HelperDisposition.REPLACE
        }
}
