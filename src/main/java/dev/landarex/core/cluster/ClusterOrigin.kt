package dev.landarex.core.cluster

/**
 * Who offered an app to the instrument cluster.
 *
 *  * [WHEEL_KEY], [VOICE], [SETTINGS] and [AUTOMATION] are **owners**: the
 *    request is an intention.
 *
 *  * [OTHER_FEATURE], [RECOVERY], [WATCHDOG] and [RESUME] are not.
 *
 * [RECOVERY] and [RESUME] may not bring an app to the centre screen; see
 * [mayTakeCentreScreen].
 */
enum class ClusterOrigin(val owner: Boolean = false) {
    /**
     * owner defaults to false, so only these four origins are owners.
     */
    WHEEL_KEY(owner = true),
    VOICE(owner = true),
    SETTINGS(owner = true),
    AUTOMATION(owner = true),
    OTHER_FEATURE,
    RECOVERY,
    WATCHDOG,

    /**
     * The projection resuming itself, restoring the thing that was on the
     * screen before the interruption.
     *
     * Never allowed onto the centre screen, see [ClusterOrigin.mayTakeCentreScreen].
     */
    RESUME;

    /**
     * May this offer bring an app to the **centre** screen?
     *
     * Every origin may except [RECOVERY] and [RESUME].
     */
    val mayTakeCentreScreen: Boolean get() = this != RECOVERY && this != RESUME
}
