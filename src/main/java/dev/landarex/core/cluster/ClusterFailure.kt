/*
 * Pairs each cluster startup failure with the Wording to show for it and a flag that marks the car
 * itself as lacking the needed capability.
 */
package dev.landarex.core.cluster

import dev.landarex.core.text.Wording

/** Why the cluster didn't come up; each knows whether another try could help. */
enum class ClusterFailure(val retryable: Boolean, val message: Wording, val saysTheCarCannot: Boolean= false,) {
    /**
     * saysTheCarCannot defaults to false, so only NO_CLUSTER_DISPLAY and TRANSPORT_UNAVAILABLE set
     * it true; both are also not retryable, while NEEDS_HEAD_UNIT_RESTART stays retryable.
     */
    PRIVILEGED_CHANNEL_UNAVAILABLE(retryable= true, message= Wording.CLUSTER_FAIL_PRIVILEGED_CHANNEL), PRIVILEGED_STEP_FAILED(true, Wording.CLUSTER_FAIL_PRIVILEGED_STEP), MARKER_NOT_WRITTEN(true, Wording.CLUSTER_FAIL_MARKER_NOT_WRITTEN), NO_CLUSTER_DISPLAY(retryable= false, message= Wording.CLUSTER_FAIL_NO_SURFACE, saysTheCarCannot= true), NEEDS_HEAD_UNIT_RESTART(true, Wording.CLUSTER_FAIL_NEEDS_RESTART), WINDOWING_UNAVAILABLE(false, Wording.CLUSTER_FAIL_NO_FREEFORM), SURFACE_NEVER_ARRIVED(true, Wording.CLUSTER_FAIL_NO_DRAWING_SURFACE), DISPLAY_CREATION_REFUSED(false, Wording.CLUSTER_FAIL_DISPLAY_REFUSED), APP_NEVER_APPEARED(true, Wording.CLUSTER_FAIL_APP_NEVER_APPEARED), APP_LOST_AFTER_PLACEMENT(true, Wording.CLUSTER_FAIL_APP_LEFT), TARGET_APP_MISSING(false, Wording.CLUSTER_FAIL_TARGET_MISSING), TRANSPORT_UNAVAILABLE(retryable= false, message= Wording.CLUSTER_FAIL_NO_TRANSPORT, saysTheCarCannot= true), NOT_IN_LICENCE(false, Wording.CLUSTER_FAIL_NOT_IN_LICENCE),
}
