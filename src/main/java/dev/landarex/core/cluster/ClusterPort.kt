/*
 * Declares the privileged and host operations the cluster engine calls, all suspending except the
 * two clock reads, detachDashboardMap and dashboardHostsNavigator. Most results come wrapped in
 * Priv, so callers must tell an Ok value from an Unsupported, Unavailable or Refused failure. The
 * rest answer with a plain Boolean, a value or nothing.
 */
package dev.landarex.core.cluster

import dev.landarex.core.helper.SettingValue

/**
 * The operations the cluster engine needs from the privilege layer and its host.
 */
interface ClusterPort {
    suspend fun bootCount(): Priv<Int>

    /** Monotonic time in milliseconds. */
    fun monotonicMillis(): Long

    /** Wall-clock time in milliseconds. */
    fun nowMillis(): Long
    /**
     * An Ok holding null is a successful answer with no value, which is distinct from a failure
     * result.
     */
    suspend fun systemProperty(key: String): Priv<String?>

    suspend fun foregroundPackage(): Priv<String?>

    /** Waits [millis] before the next step. */
    suspend fun settle(millis: Long)

    suspend fun collectDisplaySnapshot(): Priv<String>

    suspend fun listDisplaysPrivileged(): Priv<List<DisplayRecord>>

    /** The displays as the app process itself sees them, without the helper. */
    suspend fun listDisplaysFromAppProcess(): Priv<List<DisplayRecord>>

    suspend fun setProjectionMode(enabled: Boolean): Priv<Unit>

    /**
     * The returned pipeline is the handle that attachMirrorOutput, detachMirrorOutput and
     * closeMirrorPipeline each take, so it must be opened before any of them runs.
     */
    suspend fun openMirrorPipeline(
        plan: GeometryPlan,
        flags: VirtualDisplayFlags,
    ): Priv<MirrorPipeline>

    suspend fun attachMirrorOutput(pipeline: MirrorPipeline): Priv<Unit>
    suspend fun detachMirrorOutput(pipeline: MirrorPipeline): Priv<Unit>
    suspend fun closeMirrorPipeline(pipeline: MirrorPipeline): Priv<Unit>

    /**
     * Recovery plans one release per orphan display id, lowest first, and
     * afterVirtualDisplayRelease drops that id from the markers only when the release is reported
     * disposed.
     */
    suspend fun releaseVirtualDisplay(displayId: Int): Priv<Unit>
    suspend fun listPanelWindows(displayId: Int): Priv<PanelWindowList>

    suspend fun grantClusterAppOps(): Priv<Unit>

    suspend fun dashboardActivityAvailable(): Boolean

    suspend fun readGlobalSetting(name: String): Priv<SettingValue?>

    suspend fun writeGlobalSetting(name: String, value: Int): Priv<Unit>
    suspend fun deleteGlobalSetting(name: String): Priv<Unit>
    suspend fun readPanelRegister(register: PanelRegister): Priv<Int>
    /**
     * ClusterRecovery.afterFrameRestore strips a register from the recorded frame only on an
     * ACTED_ON or INERT outcome, while REJECTED or UNKNOWN keeps the marker.
     */
    suspend fun writePanelRegister(register: PanelRegister, value: Int): Priv<PanelWriteOutcome>
    suspend fun setWindowingMode(taskId: Int, windowingMode: Int): Priv<PlacementOutcome>
    suspend fun findTask(vehicleActivity: String): Priv<TaskSnapshot?>
    suspend fun overlayOpGranted(): Boolean

    suspend fun overrideDensity(displayId: Int, dpi: Int): Priv<Int>
    suspend fun resetDensity(displayId: Int): Priv<Int>

    fun detachDashboardMap(pipeline: MirrorPipeline): MirrorPipeline

    fun dashboardHostsNavigator(settings: DashboardSettings): Boolean

    /**
     * The reopen can succeed yet carry no pipeline, and unlike openMirrorPipeline it takes a list
     * of flag sets.
     */
    suspend fun reopenDashboardMap(
        pipeline: MirrorPipeline,
        flags: List<VirtualDisplayFlags>,
    ): Priv<MirrorPipeline?>

    suspend fun prepareDashboard(
        plan: GeometryPlan,
        surface: DashboardSurface,
        hosting: DashboardHosting = DashboardHosting.WINDOW,
    )

    /**
     * Returns DashboardOpen directly rather than a Priv, and takes a settle delay in milliseconds.
     */
    suspend fun openDashboardPipeline(
        plan: GeometryPlan,
        surface: DashboardSurface,
        flags: List<VirtualDisplayFlags>,
        settleMillis: Long,
        hosting: DashboardHosting = DashboardHosting.WINDOW,
    ): DashboardOpen

    suspend fun showDashboard(pipeline: MirrorPipeline): Boolean
    suspend fun deferDashboard()
    suspend fun discardDashboard()

    suspend fun removeTask(taskId: Int): Priv<Unit>
    suspend fun moveTaskToDisplay(taskId: Int, displayId: Int): Priv<Unit>

    suspend fun setTaskBounds(taskId: Int, bounds: PanelRect?): Priv<Unit>

    suspend fun focusTask(taskId: Int): Priv<Unit>

    /**
     * Starts [component] on [displayId] in [windowingMode]; bounds and flags may be null.
     */
    suspend fun launch(
        component: String,
        displayId: Int,
        windowingMode: Int,
        bounds: PanelRect?,
        flags: Int?,
    ): Priv<PlacementOutcome>

    suspend fun registeredServiceNames(): Priv<List<String>>
    suspend fun enableAccessibilityService(component: String): Priv<Unit>
}
