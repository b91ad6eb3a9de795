package dev.landarex.core.cluster

import dev.landarex.core.helper.SettingValue

/** One recovery step the reconciler asks for. */
sealed interface RecoveryAction {
    /**
     * Each step carries what it acts on: a marker, a stored value, a display id or a parked task.
     */
    data class RestorePanelFrame(val marker: PanelFrameMarker) : RecoveryAction
    data class ResetDensity(val marker: DensityOverrideMarker) : RecoveryAction
    data class RestoreBydMap(val value: Int) : RecoveryAction
    data class ReleaseVirtualDisplay(val displayId: Int) : RecoveryAction

    /** Re-assert the freeform gate. */
    data class ReassertFreeformGate(val value: SettingValue) : RecoveryAction

    data class ReclaimTask(val parked: ParkedTask) : RecoveryAction

    /** Turn projection mode off. */
    data object ProjectionModeOff : RecoveryAction
}
