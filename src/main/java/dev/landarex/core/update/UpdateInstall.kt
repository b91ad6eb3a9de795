package dev.landarex.core.update

/**
 * The update installer's flow, as pure functions, so the order of its steps can
 * be tested. The app has to be parked before it installs.
 */
object UpdateInstall {

    /** The gear reading that means the car is in park. */
    const val GEAR_PARK = 1

    // The values of `PackageInstaller.EXTRA_STATUS`.
    const val STATUS_PENDING_USER_ACTION = -1
    const val STATUS_SUCCESS = 0
    const val STATUS_FAILURE = 1
    const val STATUS_FAILURE_BLOCKED = 2
    const val STATUS_FAILURE_ABORTED = 3
    const val STATUS_FAILURE_INVALID = 4
    const val STATUS_FAILURE_CONFLICT = 5
    const val STATUS_FAILURE_STORAGE = 6
    const val STATUS_FAILURE_INCOMPATIBLE = 7

    /** How an install session ended. */
    enum class Outcome {
        SUCCESS, CANCELLED, BLOCKED, CONFLICT, INCOMPATIBLE, INVALID, STORAGE, FAILED
    }

    enum class Step { PARK_FIRST, ALLOW_UNKNOWN_APPS, INSTALL }

    /**
     * The next step: park first unless the car is known to be parked, then
     * allow unknown apps if that is not yet granted, then install.
     */
    fun nextStep(parked: Boolean?, canInstall: Boolean): Step = when {
        // A null gear reading also asks to park first; only a confirmed park lets the flow reach
        // the permission check.
        parked != true -> Step.PARK_FIRST
        // Checked only after park, so the unknown-apps prompt is never shown to a car not parked.
        !canInstall -> Step.ALLOW_UNKNOWN_APPS
        else -> Step.INSTALL
    }

    /** Whether the gear reading is park; null when the gear is unknown. */
    fun parked(gear: Int?): Boolean? = gear?.let { it == GEAR_PARK }

    /**
     * Null means the session is waiting on the user, so no result exists yet. STATUS_FAILURE and
     * any unlisted code both become FAILED.
     */
    fun outcome(status: Int): Outcome? = when (status) {
        STATUS_PENDING_USER_ACTION -> null // the consent prompt — not a result
        STATUS_SUCCESS -> Outcome.SUCCESS
        STATUS_FAILURE_BLOCKED -> Outcome.BLOCKED
        STATUS_FAILURE_ABORTED -> Outcome.CANCELLED
        STATUS_FAILURE_CONFLICT -> Outcome.CONFLICT
        STATUS_FAILURE_INCOMPATIBLE -> Outcome.INCOMPATIBLE
        STATUS_FAILURE_INVALID -> Outcome.INVALID
        STATUS_FAILURE_STORAGE -> Outcome.STORAGE
        else -> Outcome.FAILED // any other failure status
    }
}
