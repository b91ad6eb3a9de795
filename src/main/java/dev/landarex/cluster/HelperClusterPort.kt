/*
 * Implements ClusterPort by forwarding most calls to a privileged helper binder and turning its
 * raw replies (booleans, int codes, encoded outcomes, delimited strings) into Priv results. Each
 * call picks the helper that serves its HelperOp. Where a helper offers both an outcome-typed
 * primitive and a yes-or-no one, callNamed prefers the typed one, and a refusal from the yes-or-no
 * lane is reported as unexplained, naming the helper's protocol. Mirror and dashboard pipelines
 * share the windows and mapViews tables, guarded by synchronizing on windows: a window is keyed by
 * the virtual display id it feeds, or by a negative handle when it has none. Opening fills these
 * tables, detaching and reopening move windows between keys, and releasing a display closes its
 * window only when no other key still holds it. Display listing, foreground package, boot count,
 * overlay permission and clocks are read in the app process without the helper.
 */
package dev.landarex.cluster

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.SystemClock
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Display
import android.view.Surface
import dagger.Lazy
import dev.landarex.car.HelperSupervisor
import dev.landarex.core.cluster.ClusterPort
import dev.landarex.core.cluster.Compositor
import dev.landarex.core.cluster.DashboardHosting
import dev.landarex.core.cluster.DashboardOpen
import dev.landarex.core.cluster.DashboardSettings
import dev.landarex.core.cluster.DashboardSurface
import dev.landarex.core.cluster.DisplayRecord
import dev.landarex.core.cluster.GeometryPlan
import dev.landarex.core.cluster.MapDisplaySpec
import dev.landarex.core.cluster.MirrorPipeline
import dev.landarex.core.cluster.PanelRect
import dev.landarex.core.cluster.PanelRegister
import dev.landarex.core.cluster.PanelWindowWire
import dev.landarex.core.cluster.PanelWriteOutcome
import dev.landarex.core.cluster.PlacementOutcome
import dev.landarex.core.cluster.Priv
import dev.landarex.core.cluster.TaskSnapshot
import dev.landarex.core.cluster.VirtualDisplayFlags
import dev.landarex.core.helper.CodedOutcome
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.helper.HelperProtocol
import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.helper.SettingValue
import dev.landarex.helper.IVehicleHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [ClusterPort] backed by the privileged helper's `cluster*` primitives.
 *
 * Every call is routed through [HelperSupervisor.helperFor] for its specific
 * [HelperOp]: when no helper answers for that op but the handshake recorded a
 * protocol that does not support it, the call reports the helper as too old
 * instead of calling itself unavailable.
 */
class HelperClusterPort(
    private val context: Context,
    private val supervisor: HelperSupervisor,
    private val scope: CoroutineScope,
    private val dashboards: Lazy<DashboardHost>,
) : ClusterPort {

    /** Handle or display id -> the window behind it. */
    private val windows = HashMap<Int, PanelWindow>()

    /** Display id -> the token of the dashboard map drawn on it. */
    private val mapViews = HashMap<Int, Long>()

    /** Next handle for a window without a display of its own. */
    private var nextWindowHandle = FIRST_WINDOW_HANDLE

    /**
     * Only a Done outcome counts as success; every other outcome becomes a refusal that keeps the
     * outcome itself, so callers can inspect why.
     */
    private fun asPriv(outcome: PrivilegedOutcome): Priv<Unit> =
        if (outcome is PrivilegedOutcome.Done) Priv.Ok(Unit) else Priv.Refused(outcome.describe(), outcome)

    /**
     * Helper primitives that answer a Boolean land here: Ok(true) becomes Ok(Unit), while
     * Ok(false), Ok(null) or any other value becomes a refusal. Failures pass through unchanged.
     */
    private fun asUnit(result: Priv<*>): Priv<Unit> = when (result) {
        is Priv.Ok -> if (result.value == true) Priv.Ok(Unit) else Priv.Refused("the system declined")
        is Priv.Failure -> result
    }

    private fun asUnitFromUnit(result: Priv<Unit>): Priv<Unit> = result

    /** Runs [block] against the helper that serves [op], off the main thread. */
    private suspend fun <T> call(op: HelperOp = HelperOp.CLUSTER, block: (IVehicleHelper) -> T): Priv<T> {
        // The supervisor is asked afresh on every call, so a helper that reconnects or drops
        // between calls is picked up without extra state here.
        val helper = supervisor.helperFor(op)
        if (helper == null) {
            val protocol = supervisor.lastKnownProtocol
            // An unknown protocol (null) counts as unreachable rather than too old, because there
            // is nothing to compare the op against.
            return if (protocol != null && !HelperProtocol.supports(protocol, op)) {
                Priv.Unsupported("the running helper speaks protocol $protocol")
            } else {
                Priv.Unavailable("the privileged helper is not reachable")
            }
        }
        // Binder calls block, so they run on the IO dispatcher. Only Exception is caught; the
        // thrown type's simple name is kept in the message so a remote or security failure stays
        // distinguishable.
        return withContext(Dispatchers.IO) {
            try {
                Priv.Ok(block(helper))
            } catch (e: Exception) {
                Priv.Unavailable("the helper failed on $op: ${e.javaClass.simpleName}")
            }
        }
    }

    /**
     * Runs the outcome-typed primitive when a helper serves [HelperOp.NAMED_OUTCOMES],
     * the yes-or-no one otherwise.
     */
    private suspend fun <T> callNamed(
        named: (IVehicleHelper) -> Priv<T>,
        legacy: (IVehicleHelper) -> Priv<T>,
    ): Priv<T> {
        // Whether the typed lane exists decides which primitive runs. The other lane is never
        // attempted as a fallback, so a failure on the chosen lane is final.
        val raw = if (supervisor.helperFor(HelperOp.NAMED_OUTCOMES) == null) {
            call(HelperOp.CLUSTER, legacy)
        } else {
            call(HelperOp.NAMED_OUTCOMES, named)
        }
        // call wraps the lambda's own Priv in another Priv; this flattens it, so a transport
        // failure and a refusal from the lambda both reach the caller as one Failure.
        return when (raw) {
            is Priv.Ok -> raw.value
            is Priv.Failure -> raw
        }
    }

    private suspend fun closeWindow(window: PanelWindow?) {
        window?.close()
    }

    private suspend fun createDisplay(
        name: String,
        plan: GeometryPlan,
        flags: VirtualDisplayFlags,
        surface: Surface,
    ): Priv<Int> {
        // The display is sized from the plan's buffer and virtual density, not from the physical
        // panel.
        val width = plan.bufferWidthPx
        val height = plan.bufferHeightPx
        val density = plan.virtualDisplayDensityDpi
        // Both lanes are normalised to a CodedOutcome whose non-negative code is the new display
        // id. An undecodable typed reply becomes code -1 with UNREADABLE_DISPLAY, and a legacy
        // reply is tagged LEGACY so refusedDisplay can tell the lanes apart.
        val created = callNamed<CodedOutcome>(
            {
                Priv.Ok(
                    CodedOutcome.decode(
                        it.clusterCreateVirtualDisplayOutcome(name, width, height, density, flags.bits, surface)
                    ) ?: CodedOutcome(-1, UNREADABLE_DISPLAY)
                )
            },
            {
                Priv.Ok(
                    CodedOutcome(it.clusterCreateVirtualDisplay(name, width, height, density, flags.bits, surface), LEGACY)
                )
            },
        )
        // For example, a code of 7 yields Ok(7) as the display id, while -1 or -2 go to
        // refusedDisplay with the flags and outcome for the message.
        return when (created) {
            is Priv.Ok ->
                if (created.value.code < 0) refusedDisplay(created.value.code, flags, created.value.outcome)
                else Priv.Ok(created.value.code)
            is Priv.Failure -> created
        }
    }

    /**
     * Outcomes are compared by identity against LEGACY, so only answers from the yes-or-no lane
     * skip the first branch. Any typed outcome, including UNREADABLE_DISPLAY, is described as it
     * stands.
     */
    private fun refusedDisplay(code: Int, flags: VirtualDisplayFlags, outcome: PrivilegedOutcome?): Priv.Refused =
        if (outcome != null && outcome !== LEGACY) {
            Priv.Refused("a ${flags.describe()} virtual display was not created: ${outcome.describe()}", outcome)
        } else if (code == -2) {
            Priv.Refused(
                "a ${flags.describe()} virtual display was refused, and the helper could not ask for it as " +
                    "com.android.shell -- spec 02 R12a: the flags are decided from the package of the context, " +
                    "so this says nothing about the car"
            )
        } else {
            // Any other negative legacy code carries no reason, so the refusal names the helper's
            // protocol instead.
            legacyNo("a ${flags.describe()} virtual display was not created")
        }

    /** Parses one task line; fields are separated by U+001F. */
    private fun String.decodeTask(): TaskSnapshot? {
        // An empty or blank reply means no task was found; findTask turns it into Ok(null).
        if (isBlank()) return null
        val fields = split('\u001F')
        // A reply with fewer than eight fields is treated as no task rather than partly filled.
        if (fields.size < TASK_FIELDS) return null
        // Bound fields that are missing or non-numeric default to 0, which leaves the rectangle
        // empty and the bounds null below.
        val left = fields[4].toIntOrNull() ?: 0
        val top = fields[5].toIntOrNull() ?: 0
        val right = fields[6].toIntOrNull() ?: 0
        val bottom = fields[7].toIntOrNull() ?: 0
        // Task id and display id are required: if either fails to parse, the whole line is
        // dropped. A bad windowing mode only defaults to 0.
        val taskId = fields[0].toIntOrNull() ?: return null
        val component = fields[1]
        val displayId = fields[2].toIntOrNull() ?: return null
        val windowingMode = fields[3].toIntOrNull() ?: 0
        // Only a non-empty rectangle counts. For example, fields 0,0,800,480 give bounds
        // (0,0,800,480), while 0,0,0,0 or a right edge left of the left edge give null.
        val bounds = if (right > left && bottom > top) PanelRect(left, top, right, bottom) else null
        // An optional ninth field carries the owner uid.
        val ownerUid = fields.getOrNull(TASK_FIELDS)?.toIntOrNull() ?: UNKNOWN_OWNER_UID
        return TaskSnapshot(taskId, component, displayId, windowingMode, bounds, ownerUid)
    }

    /**
     * Runs on the main dispatcher and asks the app's own DisplayManager, so it shows only the
     * displays this process may see; no helper is involved.
     */
    override suspend fun listDisplaysFromAppProcess(): Priv<List<DisplayRecord>> =
        withContext(Dispatchers.Main) {
            val displayManager = context.getSystemService(DisplayManager::class.java)
                ?: return@withContext Priv.Unavailable("no display manager")
            // One DisplayMetrics object is reused: getRealMetrics overwrites it for each display
            // before its values are copied into that display's record.
            val density = DisplayMetrics()
            Priv.Ok(
                displayManager.displays.map { display ->
                    @Suppress("DEPRECATION")
                    display.getRealMetrics(density)
                    DisplayRecord(
                        id = display.displayId,
                        name = display.name.orEmpty(),
                        widthPx = density.widthPixels,
                        heightPx = density.heightPixels,
                        densityDpi = density.densityDpi,
                        ownerUid = display.ownerUid,
                        ownerPackage = display.ownerPackageName.orEmpty(),
                        flags = display.flags,
                        type = display.type,
                    )
                }
            )
        }

    /**
     * A null reply is decoded as an empty string; what that yields is left to
     * DisplayRecord.decodeAll.
     */
    override suspend fun listDisplaysPrivileged(): Priv<List<DisplayRecord>> =
        call { DisplayRecord.decodeAll(it.clusterListDisplays() ?: "") }

    /**
     * Reads usage events in the app process, so a missing usage-access grant shows up as the
     * caught Throwable or as no events, not as a helper failure.
     */
    override suspend fun foregroundPackage(): Priv<String?> = withContext(Dispatchers.IO) {
        try {
            val usage = context.getSystemService(UsageStatsManager::class.java)
                ?: return@withContext Priv.Unavailable("no usage-stats service")
            val end = System.currentTimeMillis()
            // Only the last FOREGROUND_WINDOW_MS are queried. If no activity resumed within them,
            // the result is Ok(null), not a failure.
            val events = usage.queryEvents(end - FOREGROUND_WINDOW_MS, end)
            // One Event instance is refilled by getNextEvent for each step of the loop.
            val event = UsageEvents.Event()
            var current: String? = null
            // The newest resumed activity in the window is the foreground one.
            while (events.hasNextEvent()) {
                events.getNextEvent(event)
                if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) current = event.packageName
            }
            Priv.Ok(current)
        } catch (t: Throwable) {
            Priv.Unavailable("usage events unreadable: ${t.javaClass.simpleName}")
        }
    }

    /**
     * The helper answers one name per line; a null reply gives an empty list, and blank lines are
     * dropped.
     */
    override suspend fun registeredServiceNames(): Priv<List<String>> =
        call { it.clusterRegisteredServices().orEmpty().lines().filter(String::isNotBlank) }

    /**
     * A blank property is reported as null, so unset and empty properties read alike.
     */
    override suspend fun systemProperty(name: String): Priv<String?> =
        call { it.clusterSystemProperty(name)?.takeIf(String::isNotBlank) }

    /**
     * Uses its own op, so a helper without panel-window support is reported as too old or
     * unreachable instead of being called. Decoding the reply is left to PanelWindowWire.
     */
    override suspend fun listPanelWindows(vdId: Int) =
        when (val raw = call(HelperOp.PANEL_WINDOWS) { it.clusterPanelWindows(vdId) }) {
            is Priv.Ok -> PanelWindowWire.decode(raw.value)
            is Priv.Failure -> raw
        }

    /**
     * A null reply reads as empty, which decodeTask turns into Ok(null), meaning no matching task.
     */
    override suspend fun findTask(componentName: String): Priv<TaskSnapshot?> =
        call { it.clusterFindTask(componentName).orEmpty().decodeTask() }

    override suspend fun focusTask(taskId: Int): Priv<Unit> =
        asUnit(call { it.clusterFocusTask(taskId) })

    override suspend fun removeTask(taskId: Int): Priv<Unit> =
        asUnit(call { it.clusterRemoveTask(taskId) })

    override suspend fun setTaskBounds(taskId: Int, bounds: PanelRect?): Priv<Unit> =
        asUnit(
            call {
                // Null bounds are passed as a null array; otherwise the order is left, top, right,
                // bottom.
                it.clusterSetTaskBounds(taskId, bounds?.let { r -> intArrayOf(r.left, r.top, r.right, r.bottom) })
            }
        )

    override suspend fun moveTaskToDisplay(taskId: Int, displayId: Int): Priv<Unit> =
        asUnit(call { it.clusterMoveTaskToDisplay(taskId, displayId) })

    /**
     * The helper's integer answer is passed on, except -1, which rejectInvalid turns into a
     * refusal.
     */
    override suspend fun overrideDensity(displayId: Int, density: Int): Priv<Int> =
        call { it.clusterOverrideDensity(displayId, density) }
            .rejectInvalid()

    override suspend fun resetDensity(displayId: Int): Priv<Int> =
        call { it.clusterResetDensity(displayId) }
            .rejectInvalid()

    /** -1 from the density calls means nothing changed. */
    private fun Priv<Int>.rejectInvalid(): Priv<Int> =
        if (this is Priv.Ok && value == -1) Priv.Refused("the system reported no change") else this

    /**
     * Maps the compositor's status: 0 is success, 1 means the vendor compositor is not registered
     * (reported as unsupported), and any other value is a refusal.
     */
    override suspend fun setProjectionMode(enabled: Boolean): Priv<Unit> =
        when (val r = call { it.clusterSetProjectionMode(enabled) }) {
            is Priv.Ok -> when (r.value) {
                0 -> Priv.Ok(Unit)
                1 -> Priv.Unsupported(Compositor.NOT_REGISTERED_REASON)
                else -> Priv.Refused("the vendor compositor refused the command")
            }
            is Priv.Failure -> r
        }

    /**
     * The register is sent by its enum ordinal, so the helper must number registers in the same
     * order as PanelRegister.
     */
    override suspend fun readPanelRegister(register: PanelRegister): Priv<Int> {
        val reply = when (
            val raw = call { it.clusterReadPanelRegister(register.ordinal) }
        ) {
            is Priv.Ok -> raw.value
            is Priv.Failure -> return raw
        }
        // reply[0] is the status; on status 0, reply[1] holds the value.
        if (reply != null && reply.size >= 2 && reply[0] == 0) {
            return Priv.Ok(reply[1])
        }
        // Status -20007: the helper does not know this register.
        if (reply != null && reply.firstOrNull() == -20007) {
            return Priv.Unsupported("the running helper does not know the ${register.name} register")
        }
        // Any other reply, including a null or empty array, becomes a refusal quoting the status,
        // which reads null when there is none.
        return Priv.Refused("status ${reply?.firstOrNull()}")
    }

    /**
     * The helper's code is read as an index into PanelWriteOutcome.entries: code 0 is the first
     * entry, and a negative or too-large code becomes UNKNOWN.
     */
    override suspend fun writePanelRegister(register: PanelRegister, value: Int): Priv<PanelWriteOutcome> =
        when (val raw = call { it.clusterWritePanelRegister(register.ordinal, value) }) {
            is Priv.Ok -> {
                val all = PanelWriteOutcome.entries
                val code = raw.value
                Priv.Ok(if (code in all.indices) all[code] else PanelWriteOutcome.UNKNOWN)
            }
            is Priv.Failure -> raw
        }

    override suspend fun readGlobalSetting(name: String): Priv<SettingValue> {
        // Without the typed lane an unset and an unreadable key read back alike.
        if (supervisor.helperFor(HelperOp.SETTING_UNSET) == null) {
            // On the legacy lane the helper returns Int.MIN_VALUE for both an unset and an
            // unreadable key, so that value is reported as unsupported instead of guessing either.
            return when (val raw = call { it.clusterReadGlobalSetting(name) }) {
                is Priv.Ok ->
                    if (raw.value == Int.MIN_VALUE) {
                        Priv.Unsupported(
                            "the running helper (protocol ${supervisor.lastKnownProtocol ?: "unknown"}) " +
                                "reads an unset '$name' and an unreadable one alike, so what it holds is unknown"
                        )
                    } else {
                        Priv.Ok(SettingValue.of(raw.value))
                    }
                is Priv.Failure -> raw
            }
        }
        // The typed lane decodes a PrivilegedOutcome whose read-back text settingRead turns into a
        // SettingValue.
        return when (
            val raw = call(HelperOp.SETTING_UNSET) {
                PrivilegedOutcome.decode(it.clusterReadGlobalSettingOutcome(name))
            }
        ) {
            is Priv.Ok -> raw.value.settingRead(name)
            is Priv.Failure -> raw
        }
    }

    /** Turns a typed read outcome into a setting value, refusing one that reads as neither number nor null. */
    private fun PrivilegedOutcome.settingRead(name: String): Priv<SettingValue> {
        // A refusal keeps its outcome. Only a Done outcome has its read-back parsed; a read-back
        // that parses as neither a number nor null is refused.
        if (this !is PrivilegedOutcome.Done) return Priv.Refused(describe(), this)
        return SettingValue.read(readBack)?.let { Priv.Ok(it) }
            ?: Priv.Refused(
                "global $name read as '$readBack', which is neither a number nor null, " +
                    "so what it holds is unknown (spec 01 R-H2)"
            )
    }

    /**
     * On the typed lane the outcome decides success via asPriv; on the legacy lane only a bare
     * true counts, and false carries no reason.
     */
    override suspend fun writeGlobalSetting(name: String, value: Int): Priv<Unit> =
        callNamed<Unit>(
            { asPriv(PrivilegedOutcome.decode(it.clusterWriteGlobalSettingOutcome(name, value))) },
            {
                if (it.clusterWriteGlobalSetting(name, value)) Priv.Ok(Unit)
                else legacyNo("'$name' was not written")
            },
        )

    /**
     * There is no legacy lane here: a helper without SETTING_UNSET is reported by call as too old
     * or unreachable, and nothing is deleted.
     */
    override suspend fun deleteGlobalSetting(name: String): Priv<Unit> =
        when (
            val raw = call(HelperOp.SETTING_UNSET) {
                PrivilegedOutcome.decode(it.clusterDeleteGlobalSettingOutcome(name))
            }
        ) {
            is Priv.Ok -> asPriv(raw.value)
            is Priv.Failure -> raw
        }

    /**
     * Checks only whether some helper serves the dashboard-activity op; it does not start
     * anything. Any Throwable from the supervisor reads as false.
     */
    override suspend fun dashboardActivityAvailable(): Boolean = withContext(Dispatchers.IO) {
        try {
            supervisor.helperFor(HelperOp.DASHBOARD_ACTIVITY) != null
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Used by the activity starter from starterFor. Code 0 is success; an undecodable reply
     * becomes code 2 with UNREADABLE_DASHBOARD_START, so it is refused with that outcome.
     */
    suspend fun startDashboardActivity(displayId: Int): Priv<Unit> =
        when (
            val raw = call(HelperOp.DASHBOARD_ACTIVITY) {
                CodedOutcome.decode(it.clusterStartDashboardActivity(displayId))
                    ?: CodedOutcome(2, UNREADABLE_DASHBOARD_START)
            }
        ) {
            is Priv.Ok -> if (raw.value.code == 0) Priv.Ok(Unit) else Priv.Refused(
                "the start of the dashboard's activity was refused: " + raw.value.outcome.describe(),
                raw.value.outcome,
            )
            is Priv.Failure -> raw
        }

    /**
     * Launches a component on a display through whichever lane exists and maps the start code to a
     * placement outcome or a refusal.
     */
    override suspend fun launch(
        component: String,
        displayId: Int,
        windowingMode: Int,
        bounds: PanelRect?,
        flags: Int?,
    ): Priv<PlacementOutcome> {
        val rect = bounds?.let { intArrayOf(it.left, it.top, it.right, it.bottom) }
        // Null launch flags are sent as 0.
        val launchFlags = flags ?: 0
        // An undecodable typed reply becomes code 2 with UNREADABLE_START, which lands in the else
        // branch below as a refusal.
        val started = callNamed<CodedOutcome>(
            {
                Priv.Ok(
                    CodedOutcome.decode(it.clusterLaunchOutcome(component, displayId, windowingMode, rect, launchFlags))
                        ?: CodedOutcome(2, UNREADABLE_START)
                )
            },
            {
                Priv.Ok(CodedOutcome(it.clusterLaunch(component, displayId, windowingMode, rect, launchFlags), LEGACY))
            },
        )
        // Codes 0 and 1 are successes with different placements, and 3 means nothing launchable.
        // Any other code is Ok(FAILED) on the legacy lane, which cannot say why, but a refusal
        // with its outcome on the typed lane.
        return when (started) {
            is Priv.Ok -> when (started.value.code) {
                0 -> Priv.Ok(PlacementOutcome.DISPATCHED)
                1 -> Priv.Ok(PlacementOutcome.WINDOWING_UNAVAILABLE)
                3 -> Priv.Refused(
                    "no launchable activity for $component",
                    PrivilegedOutcome.NotLaunchable(component),
                )
                else ->
                    if (started.value.outcome === LEGACY) Priv.Ok(PlacementOutcome.FAILED)
                    else Priv.Refused(
                        "the start was refused: " + started.value.outcome.describe(),
                        started.value.outcome,
                    )
            }
            is Priv.Failure -> started
        }
    }

    /**
     * Code 4 means the platform lacks the call and is reported as unsupported; any other unknown
     * code is an ordinary FAILED placement.
     */
    override suspend fun setWindowingMode(taskId: Int, mode: Int): Priv<PlacementOutcome> =
        when (val r = call { it.clusterSetWindowingMode(taskId, mode) }) {
            is Priv.Ok -> when (r.value) {
                0 -> Priv.Ok(PlacementOutcome.DISPATCHED)
                1 -> Priv.Ok(PlacementOutcome.WINDOWING_UNAVAILABLE)
                4 -> Priv.Unsupported("this platform has no setTaskWindowingMode (spec 02 s6.4)")
                else -> Priv.Ok(PlacementOutcome.FAILED)
            }
            is Priv.Failure -> r
        }

    /**
     * Opens the cluster window first, because the virtual display is created onto that window's
     * surface. On every failure path below the window is closed again.
     */
    override suspend fun openMirrorPipeline(plan: GeometryPlan, flags: VirtualDisplayFlags): Priv<MirrorPipeline> {
        val window = ClusterWindow(context)
        val surface = window.open(plan.displayId, plan)
            ?: return Priv.Refused("the cluster window produced no surface")
        val width = plan.bufferWidthPx
        val height = plan.bufferHeightPx
        val density = plan.virtualDisplayDensityDpi
        // Same two-lane creation as createDisplay, but under its own display name.
        val created = callNamed<CodedOutcome>(
            {
                Priv.Ok(
                    CodedOutcome.decode(
                        it.clusterCreateVirtualDisplayOutcome(
                            "landarex-mirror-surface", width, height, density, flags.bits, surface,
                        )
                    ) ?: CodedOutcome(-1, UNREADABLE_DISPLAY)
                )
            },
            {
                Priv.Ok(
                    CodedOutcome(
                        it.clusterCreateVirtualDisplay(
                            "landarex-mirror-surface", width, height, density, flags.bits, surface,
                        ),
                        LEGACY,
                    )
                )
            },
        )
        return when (created) {
            is Priv.Ok -> {
                if (created.value.code < 0) {
                    window.close()
                    return refusedDisplay(created.value.code, flags, created.value.outcome)
                }
                // The display id serves as both handle and display id of the pipeline, and as the
                // window's key in windows.
                val id = created.value.code
                // A lost surface releases the display built on it.
                window.onSurfaceLost = { scope.launch { releaseVirtualDisplay(id) } }
                synchronized(windows) { windows[id] = window }
                Priv.Ok(MirrorPipeline(id, id, flags, plan))
            }
            is Priv.Failure -> {
                window.close()
                created
            }
        }
    }

    /**
     * Forwards to the dashboard host; a window-hosted dashboard gets no activity starter.
     */
    override suspend fun prepareDashboard(plan: GeometryPlan, surface: DashboardSurface, hosting: DashboardHosting) {
        dashboards.get().prepare(plan, surface, starterFor(hosting))
    }

    override suspend fun openDashboardPipeline(
        plan: GeometryPlan,
        surface: DashboardSurface,
        candidates: List<VirtualDisplayFlags>,
        bootTag: Long,
        hosting: DashboardHosting,
    ): DashboardOpen {
        // Waits for the dashboard to be ready, then either records its window under a display-less
        // handle or builds a virtual display for its map surface.
        val host = dashboards.get()
        return when (
            val opened = host.awaitReady(plan, surface, bootTag, starterFor(hosting))
        ) {
            is DashboardHost.Opened.Failed -> when {
                // Only a host that never started while the page was not merely unready counts as a
                // host failure; every other failure is a page failure, carrying the notReady flag.
                opened.hostNotStarted && !opened.notReady -> DashboardOpen.HostFailed(opened.evidence)
                else -> DashboardOpen.PageFailed(opened.evidence, opened.notReady)
            }
            is DashboardHost.Opened.Ready -> {
                val window = opened.window
                val mapSurface = opened.mapSurface
                val supportedMap = opened.map
                // A dashboard without a map surface or map spec still comes up, just without a
                // virtual display.
                if (mapSurface == null || supportedMap == null) {
                    // No map display: the dashboard window gets a handle of its own (-1: no display).
                    val handle = synchronized(windows) {
                        // The handle is taken and then decremented, so the first is -1000, the
                        // next -1001, and so on. Display ids from createDisplay are never
                        // negative, so the two kinds of key cannot collide.
                        val id = nextWindowHandle--
                        windows[id] = window
                        id
                    }
                    DashboardOpen.Up(MirrorPipeline(handle, -1, VirtualDisplayFlags.PRIVATE, plan))
                } else {
                    // The map display is sized from the map spec while the rest of the drawing
                    // plan is kept.
                    val geometry = mapPlanFor(plan, supportedMap)
                    var lastRefusal: Priv.Failure =
                        Priv.Refused("no virtual display flags were tried")
                    // Try each flag set in turn until one display is created.
                    for (flags in candidates) {
                        when (
                            val created = createDisplay(
                                DASHBOARD_MAP_DISPLAY_NAME, geometry, flags, mapSurface,
                            )
                        ) {
                            is Priv.Ok -> {
                                val id = created.value
                                synchronized(windows) {
                                    windows[id] = window
                                    mapViews[id] = opened.mapToken
                                }
                                return DashboardOpen.Up(MirrorPipeline(id, id, flags, geometry))
                            }
                            is Priv.Failure -> lastRefusal = created
                        }
                    }
                    // When every flag set fails, the prepared dashboard is discarded, and the last
                    // refusal is reported as the map failure.
                    host.discard()
                    DashboardOpen.MapFailed(lastRefusal)
                }
            }
        }
    }

    /**
     * Not suspending: it only rekeys the table. The window stays under its display id as well, so
     * a later releaseVirtualDisplay of that id finds it held by the new handle and closes only the
     * map, not the window.
     */
    override fun detachDashboardMap(pipeline: MirrorPipeline): MirrorPipeline {
        if (!pipeline.hasDisplay) return pipeline
        // The dashboard window keeps living under a fresh display-less handle.
        val handle = synchronized(windows) {
            val window = windows[pipeline.handleId]
            // With no window under the handle, the old id is reused as the handle, while the
            // returned pipeline still loses its display.
            if (window == null) {
                pipeline.handleId
            } else {
                val id = nextWindowHandle--
                windows[id] = window
                id
            }
        }
        // -1 marks the pipeline as display-less.
        return MirrorPipeline(handle, -1, pipeline.flags, pipeline.plan)
    }

    /**
     * Delay is suspending, so waiting here does not block the caller's thread.
     */
    override suspend fun settle(millis: Long) = delay(millis)

    override suspend fun showDashboard(pipeline: MirrorPipeline): Boolean {
        // Only a RemoteDashboardWindow can be shown; any other window, or none, gives false.
        val window = synchronized(windows) { windows[pipeline.handleId] } as? RemoteDashboardWindow
            ?: return false
        val host = dashboards.get()
        // The display id is passed only when the pipeline has a display, otherwise null.
        return host.show(window, pipeline.virtualDisplayId.takeIf { pipeline.hasDisplay })
    }

    override suspend fun reopenDashboardMap(
        pipeline: MirrorPipeline,
        candidates: List<VirtualDisplayFlags>,
    ): Priv<MirrorPipeline?> {
        // Looks the window up by handle, which works whether or not the pipeline currently has a
        // display.
        val window = synchronized(windows) { windows[pipeline.handleId] } as? RemoteDashboardWindow
            ?: return Priv.Refused("there is no dashboard behind display ${pipeline.virtualDisplayId}")
        val host = dashboards.get()
        return when (val reopened = host.reopenMap(window)) {
            // NoChange maps to Ok(null), telling the caller to keep its current pipeline.
            DashboardHost.Reopened.NoChange -> Priv.Ok(null)
            is DashboardHost.Reopened.Failed -> Priv.Refused(reopened.evidence)
            is DashboardHost.Reopened.Opened -> {
                val geometry = mapPlanFor(pipeline.plan, reopened.map)
                var lastRefusal: Priv.Failure = Priv.Refused("no virtual display flags were tried")
                // Same first-success loop over flag sets as openDashboardPipeline.
                for (flags in candidates) {
                    when (
                        val created = createDisplay(
                            DASHBOARD_MAP_DISPLAY_NAME, geometry, flags, reopened.surface,
                        )
                    ) {
                        is Priv.Ok -> {
                            val id = created.value
                            synchronized(windows) {
                                windows[id] = window
                                mapViews[id] = reopened.token
                                // A display-less handle is replaced by the new display id.
                                if (!pipeline.hasDisplay) windows.remove(pipeline.handleId)
                            }
                            return Priv.Ok(MirrorPipeline(id, id, flags, geometry))
                        }
                        is Priv.Failure -> lastRefusal = created
                    }
                }
                // On total failure, only the reopened map is closed with its token; the dashboard
                // window stays under its old key.
                host.closeMap(window, reopened.token)
                lastRefusal
            }
        }
    }

    /**
     * With a display, releaseVirtualDisplay removes and closes the window itself, so nothing else
     * is done here.
     */
    override suspend fun closeMirrorPipeline(pipeline: MirrorPipeline): Priv<Unit> {
        if (pipeline.hasDisplay) {
            return releaseVirtualDisplay(pipeline.virtualDisplayId)
        }
        // No display of its own: only the window behind the handle goes.
        val window = synchronized(windows) { windows.remove(pipeline.handleId) }
        // The window is closed even if another key still holds it; releaseVirtualDisplay is the
        // only path that checks for sharing.
        closeWindow(window)
        return Priv.Ok(Unit)
    }

    override suspend fun attachMirrorOutput(pipeline: MirrorPipeline): Priv<Unit> {
        // Looked up by display id, so a display-less pipeline (id -1) never matches any key and is
        // refused.
        val window = synchronized(windows) { windows[pipeline.virtualDisplayId] }
            ?: return Priv.Refused("the cluster window behind this pipeline has no surface")
        val surface = window.surface
            ?: return Priv.Refused("the cluster window behind this pipeline has no surface")
        return asUnit(
            call { it.clusterSetVirtualDisplaySurface(
                pipeline.virtualDisplayId, surface) }
        )
    }

    /**
     * Passing a null surface detaches the display's output; the window and display entries stay as
     * they are.
     */
    override suspend fun detachMirrorOutput(pipeline: MirrorPipeline): Priv<Unit> =
        asUnit(call { it.clusterSetVirtualDisplaySurface(pipeline.virtualDisplayId, null) })

    override suspend fun releaseVirtualDisplay(displayId: Int): Priv<Unit> {
        // Both tables lose the display's entries in one locked step, so no other call can see the
        // window half-removed.
        val (window, mapToken, dropTheWindow) = synchronized(windows) {
            val w = windows.remove(displayId)
            val token = mapViews.remove(displayId)
            // True when another handle still holds the same window.
            Triple(w, token, w != null && windows.values.any { it === w })
        }
        if (!dropTheWindow) {
            // The release itself must not be reported as a lost surface.
            window?.onSurfaceLost = null
        }
        // The display is released even when no window was recorded for it.
        val result = call { it.clusterReleaseVirtualDisplay(displayId) }
        if (dropTheWindow) {
            // The window stays with the other handle; only the map drawn here closes.
            if (window is RemoteDashboardWindow && mapToken != null) {
                dashboards.get().closeMap(window, mapToken)
            }
        } else {
            closeWindow(window)
        }
        // The helper's Boolean answer decides the result, whatever happened to the window or map.
        return asUnit(result)
    }

    /**
     * Answered by the dashboard host alone, with no helper call.
     */
    override fun dashboardHostsNavigator(settings: DashboardSettings): Boolean =
        dashboards.get().hostsNavigator(settings)

    override suspend fun deferDashboard() = dashboards.get().defer()

    override suspend fun discardDashboard() = dashboards.get().discard()

    /**
     * Success is reported only when the grant is confirmed by a read-back. A legacy yes, or a
     * typed Done without a read-back, is reported as granted but not confirmed.
     */
    override suspend fun grantClusterAppOps(): Priv<Unit> =
        callNamed<Unit>(
            { PrivilegedOutcome.decode(it.clusterGrantAppOpsOutcome()).grantRead() },
            {
                // An older helper's yes is not a confirmation of the grant.
                if (it.clusterGrantAppOps()) notConfirmedByAnOlderHelper()
                else legacyNo("the app-ops were not granted")
            },
        )

    /** Confirms the grant by its read-back, or reports it unconfirmed when there is none. */
    private fun PrivilegedOutcome.grantRead(): Priv<Unit> = when {
        // A Done with a read-back counts as confirmed; the read-back text itself is not checked.
        this is PrivilegedOutcome.Done && readBack != null -> Priv.Ok(Unit)
        this is PrivilegedOutcome.Done -> notConfirmedByAnOlderHelper()
        else -> Priv.Refused(describe(), this)
    }

    /** A grant the running helper cannot read back: reported as not confirmed, naming its protocol. */
    private fun notConfirmedByAnOlderHelper(): Priv<Unit> {
        // The ops named by CLUSTER_APP_OPS go into the outcome, with no read-back value attached.
        val outcome = PrivilegedOutcome.GrantedNotConfirmed(CLUSTER_APP_OPS, null)
        return Priv.Refused(
            outcome.describe() + "; the running helper (protocol ${supervisor.lastKnownProtocol ?: "unknown"}) " +
                "predates the read-back",
            outcome,
        )
    }

    /**
     * Checked in the app process for this app only; any Throwable reads as not granted.
     */
    override suspend fun overlayOpGranted(): Boolean = try {
        Settings.canDrawOverlays(context)
    } catch (e: Throwable) {
        false
    }

    /**
     * Same two-lane pattern as writeGlobalSetting: typed outcome through asPriv, or a bare Boolean
     * on the legacy lane.
     */
    override suspend fun enableAccessibilityService(component: String): Priv<Unit> =
        callNamed<Unit>(
            { asPriv(PrivilegedOutcome.decode(it.clusterEnableAccessibilityServiceOutcome(component))) },
            {
                if (it.clusterEnableAccessibilityService(component)) Priv.Ok(Unit)
                else legacyNo("'$component' was not enabled")
            },
        )

    /** A refusal from a helper that only answers yes or no, so it cannot say why. */
    private fun legacyNo(reason: String): Priv.Refused {
        // The refusal carries an Unexplained outcome, so callers can tell a reasonless no from a
        // typed refusal.
        val outcome = PrivilegedOutcome.Unexplained(reason)
        return Priv.Refused(
            "$reason; the running helper (protocol ${supervisor.lastKnownProtocol ?: "unknown"}) answers " +
                "only yes or no, so it cannot say why",
            outcome,
        )
    }

    override suspend fun bootCount(): Priv<Int> = try {
        // Read from global settings in the app process; a missing key or any other Throwable
        // becomes unavailable.
        Priv.Ok(Settings.Global.getInt(context.contentResolver, "boot_count"))
    } catch (t: Throwable) {
        Priv.Unavailable("boot count unreadable: ${t.javaClass.simpleName}")
    }

    /**
     * Elapsed time since boot, including deep sleep; it never jumps with wall-clock changes,
     * unlike nowMillis.
     */
    override fun monotonicMillis(): Long = SystemClock.elapsedRealtime()

    /**
     * Wall-clock time, which can jump when the clock is set.
     */
    override fun nowMillis(): Long = System.currentTimeMillis()

    /**
     * A null snapshot is returned as an empty string, not as a failure.
     */
    override suspend fun collectDisplaySnapshot(): Priv<String> = call { it.clusterDisplaySnapshot().orEmpty() }

    /** The activity starter a [DashboardHosting] needs; a window-hosted dashboard needs none. */
    private fun starterFor(hosting: DashboardHosting): DashboardHost.ActivityStarter? =
        when (hosting) {
            // A window-hosted dashboard starts no activity.
            DashboardHosting.WINDOW -> null
            DashboardHosting.ACTIVITY ->
                object : DashboardHost.ActivityStarter {
                    // Returns null on success and the failure's detail text otherwise, which is
                    // all the host needs from startDashboardActivity.
                    override suspend fun start(displayId: Int): String? =
                        (startDashboardActivity(displayId) as? Priv.Failure)?.detail
                }
        }

    /** The value of an [Priv.Ok], or hands the failure to [action]. */
    private inline fun <T> Priv<T>.orReturn(action: (Priv.Failure) -> Nothing): T = when (this) {
        is Priv.Ok -> value
        is Priv.Failure -> action(this)
    }

    /** The plan with its buffer sized to the dashboard's map display. */
    private fun mapPlanFor(drawing: GeometryPlan, map: MapDisplaySpec) =
        drawing.copy(
            bufferWidthPx = map.widthPx,
            bufferHeightPx = map.heightPx,
            virtualDisplayDensityDpi = map.densityDpi,
        )

    /**
     * These names and outcomes are used when building displays and refusals.
     */
    private companion object {
        // Used as the description of the ops in the not-confirmed grant outcome.
        private const val CLUSTER_APP_OPS = "SYSTEM_ALERT_WINDOW, PROJECT_MEDIA"

        /** Window-only handles count down from here, below any display id. */
        private const val FIRST_WINDOW_HANDLE = -1000

        /** How far back the usage-event query looks for the foreground activity. */
        private const val FOREGROUND_WINDOW_MS = 10_000L

        /** Fields a task snapshot must have; an optional ninth carries the owner uid. */
        private const val TASK_FIELDS = 8

        // Used as the owner uid when the optional ninth task field is missing or not a number.
        private const val UNKNOWN_OWNER_UID = 0

        // The virtual display built for a dashboard map gets this name, unlike the plain mirror
        // display.
        val DASHBOARD_MAP_DISPLAY_NAME = "landarex-mirror-surface-dashboard-map"

        /** Outcome attached to answers from a helper that only returns a bare result. */
        val LEGACY = PrivilegedOutcome.Unexplained("a protocol-3 answer")

        // Attached when a typed display reply cannot be decoded; it is not LEGACY, so it is
        // described as a typed refusal.
        val UNREADABLE_DISPLAY = PrivilegedOutcome.Unexplained("the display request")

        // Attached when a typed launch reply cannot be decoded.
        val UNREADABLE_START = PrivilegedOutcome.Unexplained("the start")

        // Attached when the dashboard activity's start reply cannot be decoded.
        val UNREADABLE_DASHBOARD_START =
            PrivilegedOutcome.Unexplained("the dashboard activity's start")
    }
}
