package dev.landarex.helper

import android.content.Context
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.os.IBinder
import android.os.Parcel
import android.view.Surface
import dev.landarex.core.car.LocalStatus
import dev.landarex.core.car.TransactionCode
import dev.landarex.core.cluster.Compositor
import dev.landarex.core.cluster.DisplayRecord
import dev.landarex.core.cluster.FreeformGate
import dev.landarex.core.cluster.ListedWindow
import dev.landarex.core.cluster.PanelFramePlanner
import dev.landarex.core.cluster.PanelRegister
import dev.landarex.core.cluster.PanelWindowList
import dev.landarex.core.cluster.PanelWindowWire
import dev.landarex.core.cluster.PanelWriteOutcome
import dev.landarex.core.cluster.VirtualDisplayFlagBits
import dev.landarex.core.helper.CodedOutcome
import dev.landarex.core.helper.CommandResult
import dev.landarex.core.helper.HelperCommands
import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.helper.SelfTestLine
import dev.landarex.core.helper.SelfTestReport
import dev.landarex.core.helper.SelfTestRoute
import dev.landarex.core.helper.SettingValue
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/**
 * The cluster's privileged side: virtual displays, tasks, density, the panel registers, the
 * allow-listed global settings, the app-ops and the dashboard activity's start.
 *
 * Platform calls go through reflection on the hidden binder interfaces ([PlatformReflection]);
 * settings, app-ops and starts go through [commands], so diagnostics() shows what ran. Every
 * answer is in the form the app's decoders read: [DisplayRecord], the task line of
 * `HelperClusterPort`, [PanelWindowWire], [CodedOutcome] and [PrivilegedOutcome].
 */
internal class ClusterPrivileged(
    private val appPackage: String,
    private val vehicle: VehicleBinder,
    private val contexts: HelperContexts,
    private val commands: CommandRunner,
) {

    /** The virtual displays this helper created, by display id; they live as long as it does. */
    private val displays = ConcurrentHashMap<Int, VirtualDisplay>()

    fun recentCommands(): List<String> = commands.recentLines()

    // ---- virtual displays ----------------------------------------------------

    /**
     * A context whose package is the shell's, so the system decides the display's flags for the
     * uid this helper runs as; null when none can be had.
     */
    private fun shellContext(system: Context): Context? = runCatching {
        system.createPackageContext(SelfTestLine.SHELL_PACKAGE, 0)
    }.getOrNull()

    /**
     * The display id and Done, or a negative code: -2 when no shell-package context could be had
     * to ask with, -1 for every other refusal.
     */
    fun createVirtualDisplayOutcome(
        name: String, width: Int, height: Int, densityDpi: Int, flags: Int, surface: Surface?,
    ): CodedOutcome {
        val system = contexts.system
            ?: return CodedOutcome(-1, PrivilegedOutcome.NoContext("no system context to create a display with"))
        val shell = shellContext(system)
            ?: return CodedOutcome(-2, PrivilegedOutcome.NoContext("no context as ${SelfTestLine.SHELL_PACKAGE}"))
        val manager = shell.getSystemService(DisplayManager::class.java)
            ?: return CodedOutcome(-1, PrivilegedOutcome.NoContext("no display manager"))
        val display = try {
            manager.createVirtualDisplay(name, width, height, densityDpi, surface, flags)
        } catch (e: Throwable) {
            return CodedOutcome(
                -1,
                PrivilegedOutcome.DisplayRefused(flags, shell.packageName, "${e.javaClass.simpleName}: ${e.message}"),
            )
        } ?: return CodedOutcome(-1, PrivilegedOutcome.DisplayRefused(flags, shell.packageName, "no display came back"))
        val id = display.display.displayId
        displays[id] = display
        contexts.hold("display.$id", "$name ${width}x$height")
        return CodedOutcome(id, PrivilegedOutcome.Done(id.toString()))
    }

    fun createVirtualDisplay(
        name: String, width: Int, height: Int, densityDpi: Int, flags: Int, surface: Surface?,
    ): Int = createVirtualDisplayOutcome(name, width, height, densityDpi, flags, surface).code

    /** Releases a display this helper created; false for any other id. */
    fun releaseVirtualDisplay(displayId: Int): Boolean {
        val display = displays.remove(displayId) ?: return false
        contexts.release("display.$displayId")
        return runCatching { display.release() }.isSuccess
    }

    /** A null surface detaches the display's output. */
    fun setVirtualDisplaySurface(displayId: Int, surface: Surface?): Boolean {
        val display = displays[displayId] ?: return false
        return runCatching { display.surface = surface }.isSuccess
    }

    /** Every display, one [DisplayRecord] line each, from the display manager's own records. */
    fun listDisplays(): String = DisplayRecord.encodeAll(displayRecords())

    private fun displayRecords(): List<DisplayRecord> = runCatching {
        val global = Class.forName("android.hardware.display.DisplayManagerGlobal").getMethod("getInstance").invoke(null)
        val ids = global.javaClass.getMethod("getDisplayIds").invoke(global) as IntArray
        ids.toList().mapNotNull { id ->
            val info = global.javaClass.getMethod("getDisplayInfo", Int::class.javaPrimitiveType).invoke(global, id)
                ?: return@mapNotNull null
            DisplayRecord(
                id = id,
                name = info.field("name") as? String ?: "",
                widthPx = info.field("logicalWidth") as? Int ?: 0,
                heightPx = info.field("logicalHeight") as? Int ?: 0,
                densityDpi = info.field("logicalDensityDpi") as? Int ?: 0,
                ownerUid = info.field("ownerUid") as? Int ?: 0,
                ownerPackage = info.field("ownerPackageName") as? String ?: "",
                flags = info.field("flags") as? Int ?: 0,
                type = info.field("type") as? Int ?: 0,
            )
        }
    }.getOrDefault(emptyList())

    /** The displays and the tasks on them, in words, for a diagnostics dump. */
    fun displaySnapshot(): String = buildString {
        displayRecords().forEach { d ->
            append("display ").append(d.id).append(" '").append(d.name).append("' ")
                .append(d.widthPx).append('x').append(d.heightPx).append(' ').append(d.densityDpi).append("dpi")
                .append(" owner=").append(d.ownerUid).append('/').append(d.ownerPackage)
                .append(" flags=").append(d.flags).append(" type=").append(d.type)
            displays[d.id]?.let { append(" (ours)") }
            append('\n')
        }
        tasks().forEach { t ->
            append("task ").append(t.taskId).append(' ').append(t.packageName)
                .append(" display=").append(t.displayId).append(" mode=").append(t.windowingMode)
                .append(" bounds=").append(t.bounds?.toShortString() ?: "none").append('\n')
        }
    }

    // ---- density -------------------------------------------------------------

    /** Forces [densityDpi] on the display; the density then in force, or -1 when nothing changed. */
    fun overrideDensity(displayId: Int, densityDpi: Int): Int {
        val wm = PlatformReflection.windowManager() ?: return -1
        return try {
            wm.call("setForcedDisplayDensityForUser", displayId, densityDpi, USER_CURRENT)
            contexts.hold("density.$displayId", densityDpi.toString())
            wm.call("getBaseDisplayDensity", displayId) as? Int ?: -1
        } catch (_: Throwable) {
            -1
        }
    }

    /** Clears a forced density; the density then in force, or -1 when nothing changed. */
    fun resetDensity(displayId: Int): Int {
        val wm = PlatformReflection.windowManager() ?: return -1
        return try {
            wm.call("clearForcedDisplayDensityForUser", displayId, USER_CURRENT)
            contexts.release("density.$displayId")
            wm.call("getBaseDisplayDensity", displayId) as? Int ?: -1
        } catch (_: Throwable) {
            -1
        }
    }

    // ---- the vendor compositor -----------------------------------------------

    /** 0 delivered, 1 no compositor registered, 2 the compositor refused or failed. */
    fun setProjectionMode(enabled: Boolean): Int {
        val binder = Compositor.SERVICE_NAMES.firstNotNullOfOrNull { PlatformReflection.getService(it) } ?: return 1
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeInterfaceToken(binder.interfaceDescriptor ?: "")
            data.writeInt(if (enabled) 1 else 0)
            if (!binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)) return 2
            reply.readException()
            0
        } catch (_: Throwable) {
            2
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    // ---- panel registers -----------------------------------------------------

    /** `{ status, value }` of the register's effective value; -20007 for an unknown register. */
    fun readPanelRegister(register: Int): IntArray {
        val r = PanelRegister.entries.getOrNull(register) ?: return intArrayOf(LocalStatus.UNSUPPORTED_OPERATION, 0)
        return vehicle.read(TransactionCode.READ_INT, PanelRegister.INSTRUMENT_DEVICE, r.readBackFid)
    }

    /**
     * Writes and reads back: the [PanelWriteOutcome] ordinal. A read-only register or a value it
     * does not take is REJECTED without a write.
     */
    fun writePanelRegister(register: Int, value: Int): Int {
        val r = PanelRegister.entries.getOrNull(register) ?: return PanelWriteOutcome.REJECTED.ordinal
        if (!r.writable || (r.writableValues != null && value !in r.writableValues)) {
            return PanelWriteOutcome.REJECTED.ordinal
        }
        val written = vehicle.write(PanelRegister.INSTRUMENT_DEVICE, r.fid, value)
        val result = written.firstOrNull() ?: return PanelWriteOutcome.UNKNOWN.ordinal
        // Failures on this side say nothing of the car; a service answer other than 0 is a refusal.
        if (result in LocalStatus.UNPARSEABLE_SHELL_REPLY..LocalStatus.REPLY_TOO_SHORT_FOR_STATUS) {
            return PanelWriteOutcome.UNKNOWN.ordinal
        }
        if (result != 0) return PanelWriteOutcome.REJECTED.ordinal
        val back = vehicle.read(TransactionCode.READ_INT, PanelRegister.INSTRUMENT_DEVICE, r.readBackFid)
        if (back.size < 2 || back[0] != 0) return PanelWriteOutcome.UNKNOWN.ordinal
        return if (back[1] == value) PanelWriteOutcome.ACTED_ON.ordinal else PanelWriteOutcome.INERT.ordinal
    }

    // ---- tasks ---------------------------------------------------------------

    private class Task(
        val taskId: Int,
        val packageName: String,
        val component: String?,
        val displayId: Int,
        val windowingMode: Int,
        val bounds: Rect?,
        val stackId: Int?,
    )

    /** The running tasks, newest first, as far as the task manager lists them. */
    private fun tasks(): List<Task> = runCatching {
        val atm = PlatformReflection.activityTaskManager() ?: return emptyList()
        (atm.call("getTasks", MAX_TASKS) as? List<*>).orEmpty().mapNotNull { info ->
            info ?: return@mapNotNull null
            val base = (info.field("baseActivity") ?: info.field("topActivity")) as? android.content.ComponentName
                ?: return@mapNotNull null
            val window = info.field("configuration")?.field("windowConfiguration")
            Task(
                taskId = info.field("taskId") as? Int ?: return@mapNotNull null,
                packageName = base.packageName,
                component = base.flattenToShortString(),
                displayId = info.field("displayId") as? Int ?: 0,
                windowingMode = runCatching { window?.call("getWindowingMode") as? Int }.getOrNull() ?: 0,
                bounds = runCatching { window?.call("getBounds") as? Rect }.getOrNull(),
                stackId = info.field("stackId") as? Int,
            )
        }
    }.getOrDefault(emptyList())

    private fun taskOf(packageOrComponent: String): Task? = tasks().firstOrNull {
        if ('/' in packageOrComponent) it.component != null && HelperCommands.sameComponent(it.component, packageOrComponent)
        else it.packageName == packageOrComponent
    }

    /**
     * The newest task of the package (or component) as one line: id, package, display, windowing
     * mode and left, top, right, bottom, separated by U+001F; "" when there is none.
     */
    fun findTask(packageName: String): String {
        val t = taskOf(packageName) ?: return ""
        val b = t.bounds ?: Rect()
        return listOf(t.taskId, t.packageName.replace(FIELD, ' '), t.displayId, t.windowingMode, b.left, b.top, b.right, b.bottom)
            .joinToString(FIELD.toString())
    }

    /** 0 applied, 1 the windowing mode is not available, 2 refused, 4 the platform has no such call. */
    fun setWindowingMode(taskId: Int, windowingMode: Int): Int {
        val atm = PlatformReflection.activityTaskManager() ?: return 2
        if (atm.javaClass.methods.none { it.name == "setTaskWindowingMode" }) return 4
        return try {
            if (atm.call("setTaskWindowingMode", taskId, windowingMode, true) == false) 2 else 0
        } catch (e: Throwable) {
            if (e.message?.contains("freeform", ignoreCase = true) == true) 1 else 2
        }
    }

    /** Bounds are `[left, top, right, bottom]`; null clears them. */
    fun setTaskBounds(taskId: Int, bounds: IntArray?): Boolean {
        if (bounds != null && bounds.size != 4) return false
        val rect = bounds?.let { Rect(it[0], it[1], it[2], it[3]) }
        val atm = PlatformReflection.activityTaskManager() ?: return false
        return try {
            atm.call("resizeTask", taskId, rect, RESIZE_MODE_SYSTEM) != false
        } catch (_: Throwable) {
            false
        }
    }

    fun focusTask(taskId: Int): Boolean = runTask { it.call("setFocusedTask", taskId) }

    fun removeTask(taskId: Int): Boolean = runTask { it.call("removeTask", taskId) != false }

    /** Moves the task's root task (its stack, on older platforms) to [displayId]. */
    fun moveTaskToDisplay(taskId: Int, displayId: Int): Boolean = runTask { atm ->
        if (atm.javaClass.methods.any { it.name == "moveRootTaskToDisplay" }) {
            atm.call("moveRootTaskToDisplay", taskId, displayId)
        } else {
            val stack = tasks().firstOrNull { it.taskId == taskId }?.stackId ?: taskId
            atm.call("moveStackToDisplay", stack, displayId)
        }
    }

    private inline fun runTask(block: (Any) -> Any?): Boolean {
        val atm = PlatformReflection.activityTaskManager() ?: return false
        return try {
            block(atm) != false
        } catch (_: Throwable) {
            false
        }
    }

    // ---- starts --------------------------------------------------------------

    /**
     * Starts [component] (or a package's launcher activity) on [displayId]: 0 dispatched,
     * 1 windowing unavailable, 2 failed, 3 nothing a launcher could start. [bounds] are applied
     * to the started task; [flags] are not used by the `am start` route.
     */
    fun launchOutcome(component: String, displayId: Int, windowingMode: Int, bounds: IntArray?, flags: Int): CodedOutcome {
        val target = when {
            HelperCommands.isComponent(component) -> component
            HelperCommands.isPackageName(component) -> {
                val resolved = commands.run(HelperCommands.resolveLauncherActivity(component), BOUND_MS, CHARS)
                HelperCommands.resolvedComponent(resolved, component)
                    ?: return CodedOutcome(NOT_LAUNCHABLE, PrivilegedOutcome.NotLaunchable(component))
            }
            else -> return CodedOutcome(FAILED, PrivilegedOutcome.NotAllowListed("component '${component.take(NAME_LIMIT)}'"))
        }
        if (!HelperCommands.isStartable(displayId, windowingMode, null)) {
            return CodedOutcome(FAILED, PrivilegedOutcome.NotAllowListed("display $displayId in windowing mode $windowingMode"))
        }
        val started = start(HelperCommands.amStart(target, displayId, windowingMode, null))
        if (started.code == 0 && bounds != null) {
            taskOf(target.substringBefore('/'))?.let { setTaskBounds(it.taskId, bounds) }
        }
        return started
    }

    fun launch(component: String, displayId: Int, windowingMode: Int, bounds: IntArray?, flags: Int): Int =
        launchOutcome(component, displayId, windowingMode, bounds, flags).code

    /** `am start` of the app's dashboard activity, fullscreen, on a display other than the centre screen. */
    fun startDashboardActivity(displayId: Int): CodedOutcome {
        if (!HelperCommands.isDashboardDisplay(displayId)) {
            return CodedOutcome(FAILED, PrivilegedOutcome.NotAllowListed("display $displayId"))
        }
        val argv = try {
            HelperCommands.amStart(HelperCommands.dashboardActivityComponent(appPackage), displayId, FULLSCREEN, null)
        } catch (_: IllegalArgumentException) {
            return CodedOutcome(FAILED, PrivilegedOutcome.NotAllowListed("package '${appPackage.take(NAME_LIMIT)}'"))
        }
        return start(argv)
    }

    private fun start(argv: List<String>): CodedOutcome {
        val r = commands.run(argv, START_BOUND_MS, CHARS)
        return when (HelperCommands.startVerdict(r)) {
            HelperCommands.StartVerdict.DISPATCHED -> CodedOutcome(0, PrivilegedOutcome.Done(r.firstLine))
            HelperCommands.StartVerdict.WINDOWING_UNAVAILABLE -> CodedOutcome(1, failure(r))
            HelperCommands.StartVerdict.FAILED -> CodedOutcome(FAILED, failure(r))
        }
    }

    /** A command that did not do its work: its own failure, or its report line when it exited 0. */
    private fun failure(r: CommandResult): PrivilegedOutcome =
        PrivilegedOutcome.ofFailedCommand(r) ?: PrivilegedOutcome.CommandFailed(r.commandLine, r.exitCode ?: -1, r.reportLine)

    // ---- properties and services ---------------------------------------------

    /** The value of an allow-listed property; null for any other key or a failed read. */
    fun allowedSystemProperty(key: String): String? {
        if (key !in ALLOWED_PROPERTIES) return null
        val r = commands.run(HelperCommands.getProp(key), BOUND_MS, CHARS)
        return if (r.succeeded) r.firstLine.orEmpty() else null
    }

    fun listServices(): List<String> = PlatformReflection.listServices()

    // ---- global settings -----------------------------------------------------

    private fun allowedKey(key: String): PrivilegedOutcome? =
        if (key in ALLOWED_GLOBALS) null else PrivilegedOutcome.NotAllowListed("global ${key.take(NAME_LIMIT)}")

    /** Done with the first line `settings get` printed ("null" when unset). */
    fun readGlobalSettingOutcome(key: String): PrivilegedOutcome {
        allowedKey(key)?.let { return it }
        val r = commands.run(HelperCommands.settingsGet(HelperCommands.Namespace.GLOBAL, key), BOUND_MS, CHARS)
        return PrivilegedOutcome.ofFailedCommand(r) ?: PrivilegedOutcome.Done(r.firstLine)
    }

    /** The number held, or Int.MIN_VALUE when the key is unset, not a number or unreadable. */
    fun readGlobalSetting(key: String): Int {
        val read = readGlobalSettingOutcome(key) as? PrivilegedOutcome.Done ?: return Int.MIN_VALUE
        return HelperCommands.settingInt(read.readBack) ?: Int.MIN_VALUE
    }

    /** `settings put global`, confirmed by reading the number back. */
    fun writeGlobalSettingOutcome(key: String, value: Int): PrivilegedOutcome {
        allowedKey(key)?.let { return it }
        val put = commands.run(
            HelperCommands.settingsPut(HelperCommands.Namespace.GLOBAL, key, value.toString()), BOUND_MS, CHARS,
        )
        PrivilegedOutcome.ofFailedCommand(put)?.let { return it }
        val back = readGlobalSettingOutcome(key)
        if (back !is PrivilegedOutcome.Done) return back
        return if (HelperCommands.settingInt(back.readBack) == value) back
        else PrivilegedOutcome.NotReadBack("global $key", value.toString(), back.readBack)
    }

    fun writeGlobalSetting(key: String, value: Int): Boolean = writeGlobalSettingOutcome(key, value).isDone

    /** `settings delete global`, confirmed by an unset or blank read-back. */
    fun deleteGlobalSettingOutcome(key: String): PrivilegedOutcome {
        allowedKey(key)?.let { return it }
        val delete = commands.run(HelperCommands.settingsDelete(HelperCommands.Namespace.GLOBAL, key), BOUND_MS, CHARS)
        PrivilegedOutcome.ofFailedCommand(delete)?.let { return it }
        val back = readGlobalSettingOutcome(key)
        if (back !is PrivilegedOutcome.Done) return back
        return if (back.readBack.isNullOrBlank() || SettingValue.read(back.readBack) == SettingValue.Unset) back
        else PrivilegedOutcome.NotReadBack("global $key", HelperCommands.UNSET, back.readBack)
    }

    // ---- accessibility and app-ops -------------------------------------------

    /**
     * Adds one of the app's own accessibility services to the enabled list and turns accessibility
     * on, confirmed by reading the list back.
     */
    fun enableAccessibilityServiceOutcome(service: String): PrivilegedOutcome {
        if (!HelperCommands.isComponent(service) || service.substringBefore('/') != appPackage) {
            return PrivilegedOutcome.NotAllowListed("accessibility service '${service.take(NAME_LIMIT)}'")
        }
        val get = commands.run(HelperCommands.settingsGet(HelperCommands.Namespace.SECURE, ENABLED_SERVICES), BOUND_MS, LIST_CHARS)
        PrivilegedOutcome.ofFailedCommand(get)?.let { return it }
        val listed = HelperCommands.colonList(get.firstLine)
        val wanted = (HelperCommands.withoutComponent(listed, service) + service).joinToString(":")
        val put = commands.run(
            HelperCommands.settingsPut(HelperCommands.Namespace.SECURE, ENABLED_SERVICES, wanted), BOUND_MS, CHARS,
        )
        PrivilegedOutcome.ofFailedCommand(put)?.let { return it }
        val on = commands.run(
            HelperCommands.settingsPut(HelperCommands.Namespace.SECURE, ACCESSIBILITY_ENABLED, "1"), BOUND_MS, CHARS,
        )
        PrivilegedOutcome.ofFailedCommand(on)?.let { return it }
        val back = commands.run(HelperCommands.settingsGet(HelperCommands.Namespace.SECURE, ENABLED_SERVICES), BOUND_MS, LIST_CHARS)
        PrivilegedOutcome.ofFailedCommand(back)?.let { return it }
        return if (HelperCommands.colonList(back.firstLine).any { HelperCommands.sameComponent(it, service) }) {
            PrivilegedOutcome.Done(back.firstLine)
        } else {
            PrivilegedOutcome.NotReadBack("secure $ENABLED_SERVICES", service, back.firstLine)
        }
    }

    fun enableAccessibilityService(service: String): Boolean = enableAccessibilityServiceOutcome(service).isDone

    /** Allows SYSTEM_ALERT_WINDOW and PROJECT_MEDIA for the app, judged by reading both back. */
    fun grantAppOpsOutcome(): PrivilegedOutcome {
        for (op in CLUSTER_APP_OPS) {
            val argv = try {
                HelperCommands.appOpsSet(appPackage, op, HelperCommands.APP_OP_ALLOW)
            } catch (_: IllegalArgumentException) {
                return PrivilegedOutcome.NotAllowListed("package '${appPackage.take(NAME_LIMIT)}'")
            }
            PrivilegedOutcome.ofFailedCommand(commands.run(argv, BOUND_MS, CHARS))?.let { return it }
        }
        return HelperCommands.appOpsReadBack(
            CLUSTER_APP_OPS.map { op -> op to commands.run(HelperCommands.appOpsGet(appPackage, op), BOUND_MS, CHARS) },
        )
    }

    fun grantAppOps(): Boolean = grantAppOpsOutcome().isDone

    // ---- windows -------------------------------------------------------------

    /**
     * The windows `dumpsys window windows` lists on [displayId], in [PanelWindowWire]'s form; the
     * list is complete when the command succeeded within its output budget.
     */
    fun panelWindows(displayId: Int): String {
        val r = commands.runQuiet(HelperCommands.windowList(), BOUND_MS, WINDOWS_CHARS)
        PrivilegedOutcome.ofFailedCommand(r)?.let { return PanelWindowWire.failed(it) }
        val windows = mutableListOf<ListedWindow>()
        var title: String? = null
        var owner: String? = null
        var display: Int? = null
        fun flush() {
            val t = title
            if (t != null && display == displayId) windows += ListedWindow(t, owner, displayId)
            title = null; owner = null; display = null
        }
        for (line in r.output.lineSequence()) {
            val head = WINDOW_HEAD.find(line)
            if (head != null) {
                flush()
                title = head.groupValues[1]
                continue
            }
            if (title == null) continue
            if (display == null) DISPLAY_ID.find(line)?.let { display = it.groupValues[1].toIntOrNull() }
            if (owner == null) OWNER_PACKAGE.find(line)?.let { owner = it.groupValues[1] }
        }
        flush()
        return PanelWindowWire.listed(PanelWindowList(windows, complete = r.output.length < WINDOWS_CHARS))
    }

    // ---- self-test -----------------------------------------------------------

    /** One line per privileged route, each touched once; the display is released at once. */
    fun selfTest(): String {
        val lines = mutableListOf<SelfTestLine>()
        val thread = Thread.currentThread().name
        val system = contexts.system
        val shell = system?.let(::shellContext)
        lines += SelfTestLine(
            SelfTestRoute.CONTEXT, thread,
            when {
                system == null -> PrivilegedOutcome.NoContext("no system context")
                shell == null -> PrivilegedOutcome.NoContext("no context as ${SelfTestLine.SHELL_PACKAGE}")
                else -> PrivilegedOutcome.Done(shell.opPackageName)
            },
        )
        lines += SelfTestLine(SelfTestRoute.SETTINGS_READ, FreeformGate.SETTING_KEY, readGlobalSettingOutcome(FreeformGate.SETTING_KEY))
        val op = CLUSTER_APP_OPS.first()
        lines += SelfTestLine(
            SelfTestRoute.APPOPS_READ, op,
            outcomeOf { commands.run(HelperCommands.appOpsGet(appPackage, op), BOUND_MS, CHARS) }
                .let { (r, failed) -> failed ?: PrivilegedOutcome.Done(HelperCommands.appOpMode(r!!.output, op)) },
        )
        lines += SelfTestLine(
            SelfTestRoute.RESOLVE_ACTIVITY, appPackage,
            outcomeOf { commands.run(HelperCommands.resolveLauncherActivity(appPackage), BOUND_MS, CHARS) }
                .let { (r, failed) ->
                    failed ?: HelperCommands.resolvedComponent(r!!, appPackage)?.let { PrivilegedOutcome.Done(it) }
                        ?: PrivilegedOutcome.NotLaunchable(appPackage)
                },
        )
        val created = createVirtualDisplayOutcome(
            SELF_TEST_DISPLAY, SELF_TEST_SIZE, SELF_TEST_SIZE, SELF_TEST_DPI, VirtualDisplayFlagBits.MEASURED_BASE, null,
        )
        if (created.code >= 0) releaseVirtualDisplay(created.code)
        lines += SelfTestLine(SelfTestRoute.VIRTUAL_DISPLAY, VirtualDisplayFlagBits.MEASURED_BASE.toString(), created.outcome)
        return SelfTestReport.encode(lines)
    }

    /** Runs a command built from validated arguments: the result, or the outcome of its failure. */
    private fun outcomeOf(run: () -> CommandResult): Pair<CommandResult?, PrivilegedOutcome?> = try {
        val r = run()
        r to PrivilegedOutcome.ofFailedCommand(r)
    } catch (e: IllegalArgumentException) {
        null to PrivilegedOutcome.NotAllowListed("package '${appPackage.take(NAME_LIMIT)}'")
    }

    private companion object {
        const val FIELD = '\u001F'
        const val BOUND_MS = 3_000L
        const val START_BOUND_MS = 10_000L
        const val CHARS = 4096
        const val LIST_CHARS = 16 * 1024
        const val WINDOWS_CHARS = 512 * 1024
        const val NAME_LIMIT = 120

        /** Launch codes the app reads. */
        const val FAILED = 2
        const val NOT_LAUNCHABLE = 3
        const val FULLSCREEN = 1

        const val MAX_TASKS = 100
        const val USER_CURRENT = -2
        const val RESIZE_MODE_SYSTEM = 0

        const val SELF_TEST_DISPLAY = "landarex-self-test"
        const val SELF_TEST_SIZE = 64
        const val SELF_TEST_DPI = 160

        const val ENABLED_SERVICES = "enabled_accessibility_services"
        const val ACCESSIBILITY_ENABLED = "accessibility_enabled"

        val CLUSTER_APP_OPS = listOf("SYSTEM_ALERT_WINDOW", "PROJECT_MEDIA")

        /** The global settings the cluster reads and writes. */
        val ALLOWED_GLOBALS = setOf(FreeformGate.SETTING_KEY)

        /** The properties the cluster may read. */
        val ALLOWED_PROPERTIES = setOf(PanelFramePlanner.PLATFORMIZED_PROPERTY)

        /** `Window #3 Window{1a2b3c u0 com.pkg/com.pkg.Main}:` */
        val WINDOW_HEAD = Regex("^\\s*Window #\\d+ Window\\{\\S+ u\\d+ (.*)}:?\\s*$")
        val DISPLAY_ID = Regex("\\bmDisplayId=(\\d+)")
        val OWNER_PACKAGE = Regex("\\bpackage=(\\S+)")

        fun Any.field(name: String): Any? = runCatching { javaClass.getField(name).get(this) }.getOrNull()

        /**
         * Calls the public method [name] whose leading parameters take [args]; parameters past
         * them (added in later platforms) get false, -1 or null. Unwraps the target's exception.
         */
        fun Any.call(name: String, vararg args: Any?): Any? {
            val method: Method = javaClass.methods
                .filter { it.name == name && it.parameterCount >= args.size }
                .minByOrNull { it.parameterCount }
                ?: throw NoSuchMethodException(name)
            val full = Array(method.parameterCount) { i ->
                if (i < args.size) args[i] else when (method.parameterTypes[i]) {
                    Boolean::class.javaPrimitiveType -> false
                    Int::class.javaPrimitiveType -> -1
                    else -> null
                }
            }
            return try {
                method.invoke(this, *full)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
    }
}
