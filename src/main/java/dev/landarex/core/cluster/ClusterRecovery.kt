package dev.landarex.core.cluster

import dev.landarex.core.helper.SettingValue

/**
 * Plans the recovery steps for leftover cluster markers, and retires each marker once its step
 * has settled.
 */
object ClusterRecovery {
    fun afterBydMapRestore(
        markers: ClusterMarkers,
        outcome: PanelWriteOutcome,
    ): ClusterMarkers = when (outcome) {
        // ACTED_ON and INERT both count as settled. REJECTED and UNKNOWN keep the marker, so the
        // next plan retries the restore.
        PanelWriteOutcome.ACTED_ON,
        PanelWriteOutcome.INERT,
        -> markers.copy(bydMapSetting = null)
        PanelWriteOutcome.REJECTED, PanelWriteOutcome.UNKNOWN -> markers
    }

    /**
     * A failed reset keeps the marker, so ResetDensity is planned again.
     */
    fun afterDensityReset(
        markers: ClusterMarkers,
        resetOk: Boolean,
    ): ClusterMarkers = if (resetOk) markers.copy(densityOverride = null) else markers

    /** Strips just [register] from the recorded frame once its restore has settled. */
    fun afterFrameRestore(
        markers: ClusterMarkers,
        register: PanelRegister,
        outcome: PanelWriteOutcome,
    ): ClusterMarkers = when (outcome) {
        PanelWriteOutcome.ACTED_ON,
        PanelWriteOutcome.INERT,
        -> markers.copy(panelFrame = markers.panelFrame.without(register))
        PanelWriteOutcome.REJECTED, PanelWriteOutcome.UNKNOWN -> markers
    }

    /**
     * The marker stays set until projection mode is confirmed off.
     */
    fun afterProjectionOff(
        markers: ClusterMarkers,
        off: Boolean,
    ): ClusterMarkers = if (off) markers.copy(projectionModeOn = false) else markers

    /** The parked-task marker stays only while the reclaim is uncommitted and still retained. */
    fun afterReclaim(
        markers: ClusterMarkers,
        committed: Boolean,
        retained: Boolean,
    ): ClusterMarkers = if (committed || !retained) markers.copy(parkedTask = null) else markers

    /**
     * Only a disposed display leaves the orphan set. A failed release is planned again.
     */
    fun afterVirtualDisplayRelease(
        markers: ClusterMarkers,
        displayId: Int,
        disposed: Boolean,
    ): ClusterMarkers = if (disposed) markers.copy(orphanVirtualDisplays = markers.orphanVirtualDisplays - displayId) else markers

    /** Whether [plan] has any step to run. */
    fun needsPrivilegedChannel(
        markers: ClusterMarkers,
        freeformOnly: Boolean,
        clearProjectionMode: Boolean,
        freeformGate: SettingValue? = null,
    ): Boolean = plan(markers, freeformOnly, clearProjectionMode, freeformGate).isNotEmpty()

    /**
     * The ordered recovery steps: panel frame, parked task, density, orphan virtual displays
     * (lowest id first), map setting, projection mode, and the freeform gate last. In
     * freeform-only mode just the freeform gate is reasserted.
     */
    fun plan(
        markers: ClusterMarkers,
        freeformOnly: Boolean,
        clearProjectionMode: Boolean,
        freeformGate: SettingValue? = null,
    ): List<RecoveryAction> {
        val list = ArrayList<RecoveryAction>()
        val frame = markers.panelFrame
        val park = markers.parkedTask

        // Freeform-only mode ignores every other marker, even set ones. With no gate the list is
        // empty.
        if (freeformOnly) {
            if (freeformGate != null) list.add(RecoveryAction.ReassertFreeformGate(freeformGate))
            return list
        }

        if (!frame.isEmpty) list.add(RecoveryAction.RestorePanelFrame(frame))
        if (park != null) list.add(RecoveryAction.ReclaimTask(park))
        markers.densityOverride?.let { list.add(RecoveryAction.ResetDensity(it)) }
        // Orphans are sorted so the order is fixed, e.g. {7, 3} gives Release(3), then Release(7).
        markers.orphanVirtualDisplays.sorted().forEach { list.add(RecoveryAction.ReleaseVirtualDisplay(it)) }
        markers.bydMapSetting?.let { list.add(RecoveryAction.RestoreBydMap(it)) }
        // Both the marker and the caller's request are needed. Otherwise a set marker yields no
        // step and stays set.
        if (markers.projectionModeOn && clearProjectionMode) list.add(RecoveryAction.ProjectionModeOff)
        // The gate goes last, after every marker step has been planned.
        if (freeformGate != null) list.add(RecoveryAction.ReassertFreeformGate(freeformGate))
        return list
    }
}
