package dev.landarex.core.cluster

import dev.landarex.core.helper.SettingValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ClusterEngineTest {

    /** A car with one vendor cluster display; every call is recorded by name. */
    private class RecordingPort : ClusterPort {
        val calls = mutableListOf<String>()
        private var clock = 0L
        private var task: TaskSnapshot? = null
        private val cluster = DisplayRecord(3, "xdja_1", 1920, 720, 160, 1000, "android", 0, 1)
        private fun <T> rec(name: String, value: T): T { calls += name; return value }

        override suspend fun bootCount() = Priv.Ok(1)
        override fun monotonicMillis() = clock
        override fun nowMillis() = clock
        override suspend fun systemProperty(key: String) = Priv.Ok<String?>(null)
        override suspend fun foregroundPackage() = Priv.Ok<String?>(null)
        override suspend fun settle(millis: Long) { clock += millis }
        override suspend fun collectDisplaySnapshot() = Priv.Ok("")
        override suspend fun listDisplaysPrivileged() = Priv.Ok(listOf(cluster))
        override suspend fun listDisplaysFromAppProcess() = Priv.Ok(listOf(cluster))
        override suspend fun setProjectionMode(enabled: Boolean) = rec("setProjectionMode $enabled", Priv.Ok(Unit))
        override suspend fun openMirrorPipeline(plan: GeometryPlan, flags: VirtualDisplayFlags) =
            rec("openMirrorPipeline", Priv.Ok(MirrorPipeline(9, 9, flags, plan)))
        override suspend fun attachMirrorOutput(pipeline: MirrorPipeline) = rec("attachMirrorOutput", Priv.Ok(Unit))
        override suspend fun detachMirrorOutput(pipeline: MirrorPipeline) = rec("detachMirrorOutput", Priv.Ok(Unit))
        override suspend fun closeMirrorPipeline(pipeline: MirrorPipeline) = rec("closeMirrorPipeline", Priv.Ok(Unit))
        override suspend fun releaseVirtualDisplay(displayId: Int) = rec("releaseVirtualDisplay $displayId", Priv.Ok(Unit))
        override suspend fun listPanelWindows(displayId: Int) = Priv.Unsupported("not here")
        override suspend fun grantClusterAppOps() = rec("grantClusterAppOps", Priv.Ok(Unit))
        override suspend fun dashboardActivityAvailable() = false
        override suspend fun readGlobalSetting(name: String) = Priv.Ok<SettingValue?>(null)
        override suspend fun writeGlobalSetting(name: String, value: Int) = rec("writeGlobalSetting", Priv.Ok(Unit))
        override suspend fun deleteGlobalSetting(name: String) = rec("deleteGlobalSetting", Priv.Ok(Unit))
        override suspend fun readPanelRegister(register: PanelRegister) = Priv.Ok(PanelRegister.NAVI_TYPE_CLOSED)
        override suspend fun writePanelRegister(register: PanelRegister, value: Int) =
            rec("writePanelRegister", Priv.Ok(PanelWriteOutcome.ACTED_ON))
        override suspend fun setWindowingMode(taskId: Int, windowingMode: Int) =
            rec("setWindowingMode", Priv.Ok(PlacementOutcome.DISPATCHED))
        override suspend fun findTask(vehicleActivity: String) = Priv.Ok(task)
        override suspend fun overlayOpGranted() = true
        override suspend fun overrideDensity(displayId: Int, dpi: Int) = rec("overrideDensity", Priv.Ok(160))
        override suspend fun resetDensity(displayId: Int) = rec("resetDensity", Priv.Ok(160))
        override fun detachDashboardMap(pipeline: MirrorPipeline) = pipeline
        override fun dashboardHostsNavigator(settings: DashboardSettings) = false
        override suspend fun reopenDashboardMap(pipeline: MirrorPipeline, flags: List<VirtualDisplayFlags>) =
            Priv.Ok<MirrorPipeline?>(null)
        override suspend fun prepareDashboard(plan: GeometryPlan, surface: DashboardSurface, hosting: DashboardHosting) {
            calls += "prepareDashboard"
        }
        override suspend fun openDashboardPipeline(
            plan: GeometryPlan, surface: DashboardSurface, flags: List<VirtualDisplayFlags>,
            settleMillis: Long, hosting: DashboardHosting,
        ): DashboardOpen = rec("openDashboardPipeline", DashboardOpen.Up(MirrorPipeline(-1000, -1, VirtualDisplayFlags.PRIVATE, plan)))
        override suspend fun showDashboard(pipeline: MirrorPipeline) = rec("showDashboard", true)
        override suspend fun deferDashboard() { calls += "deferDashboard" }
        override suspend fun discardDashboard() { calls += "discardDashboard" }
        override suspend fun removeTask(taskId: Int) = rec("removeTask", Priv.Ok(Unit))
        override suspend fun moveTaskToDisplay(taskId: Int, displayId: Int): Priv<Unit> {
            task = task?.copy(displayId = displayId)
            return rec("moveTaskToDisplay $displayId", Priv.Ok(Unit))
        }
        override suspend fun setTaskBounds(taskId: Int, bounds: PanelRect?) = rec("setTaskBounds", Priv.Ok(Unit))
        override suspend fun focusTask(taskId: Int) = rec("focusTask", Priv.Ok(Unit))
        override suspend fun launch(component: String, displayId: Int, windowingMode: Int, bounds: PanelRect?, flags: Int?): Priv<PlacementOutcome> {
            task = TaskSnapshot(7, component, displayId, windowingMode, bounds)
            return rec("launch $component on $displayId", Priv.Ok(PlacementOutcome.DISPATCHED))
        }
        override suspend fun registeredServiceNames() = Priv.Ok(emptyList<String>())
        override suspend fun enableAccessibilityService(component: String) = Priv.Ok(Unit)
    }

    private class MemoryStore(override var settings: ClusterSettings) : ClusterStore {
        var stored = ClusterMarkers()
        var wanted = false
        /** When set, a write that would record a virtual display is refused. */
        var refusesDisplayMarker = false
        override fun markers() = stored
        override fun writeMarkers(next: ClusterMarkers): Boolean {
            if (refusesDisplayMarker && next.orphanVirtualDisplays.isNotEmpty()) return false
            stored = next
            return true
        }
        override fun projectionWanted() = wanted
        override fun writeProjectionWanted(wanted: Boolean): Boolean { this.wanted = wanted; return true }
        override var journalBlob: String? = null
        override var freeformGate = FreeformGateState()
        override var densityMemory = DensityMemory()
        override var appProcessBlindToCluster = false
        override var freeformEvidence = FreeformEvidence()
        override val ownPackage = "dev.landarex"
        override val appBuildIdentity = "test"
        override val firmwareFingerprint = "test"
    }

    private fun engine(port: ClusterPort, store: ClusterStore, licence: ClusterLicence) =
        ClusterEngine(port, store, CoroutineScope(Dispatchers.Unconfined), licence = { licence })

    @Test
    fun aSendShowsTheDashboardOnlyWhenTheLicenceHasIt() = runBlocking {
        val wantsDashboard = ClusterSettings(featureOn = true, shows = ClusterShows.DASHBOARD)

        val licensed = RecordingPort()
        engine(licensed, MemoryStore(wantsDashboard), ClusterLicence.ALL).request(ClusterRequest.SEND, ClusterOrigin.SETTINGS)
        assertTrue(licensed.calls.containsAll(listOf("prepareDashboard", "openDashboardPipeline", "showDashboard")))
        assertFalse(licensed.calls.any { it.startsWith("launch") })

        // Without dashboards in the licence the navigator is mirrored onto the cluster instead.
        val mapOnly = RecordingPort()
        val store = MemoryStore(wantsDashboard)
        val engine = engine(mapOnly, store, ClusterLicence(dashboards = false, map = true))
        val reply = engine.request(ClusterRequest.SEND, ClusterOrigin.SETTINGS)
        assertEquals(ClusterReply.Done(nowProjecting = true), reply)
        assertFalse("prepareDashboard" in mapOnly.calls)
        assertTrue("launch ${ClusterSettings.DEFAULT_TARGET_PACKAGE} on 9" in mapOnly.calls)
        assertEquals(ClusterPhase.PROJECTING, engine.status.value.phase)
        assertEquals(setOf(9), store.stored.orphanVirtualDisplays)
        assertTrue(store.wanted)
    }

    @Test
    fun aRecallGivesBackWhatTheSendChangedAndAnIdleOneDoesNothing() = runBlocking {
        val port = RecordingPort()
        val store = MemoryStore(ClusterSettings(featureOn = true))
        val engine = engine(port, store, ClusterLicence.ALL)

        assertTrue(engine.request(ClusterRequest.RECALL, ClusterOrigin.SETTINGS) is ClusterReply.NoOp)
        assertTrue(port.calls.isEmpty())

        engine.request(ClusterRequest.SEND, ClusterOrigin.SETTINGS)
        port.calls.clear()
        assertEquals(ClusterReply.Done(nowProjecting = false), engine.request(ClusterRequest.TOGGLE, ClusterOrigin.SETTINGS))
        assertTrue(port.calls.containsAll(listOf("closeMirrorPipeline", "setProjectionMode false")))
        assertTrue(store.stored.isClean)
        assertEquals(ClusterPhase.OFF, engine.status.value.phase)
        assertFalse(store.wanted)
    }

    @Test
    fun aSendThatCannotRecordItsVirtualDisplayClosesIt() = runBlocking {
        val port = RecordingPort()
        val store = MemoryStore(ClusterSettings(featureOn = true)).apply { refusesDisplayMarker = true }
        val reply = engine(port, store, ClusterLicence.ALL).request(ClusterRequest.SEND, ClusterOrigin.SETTINGS)

        assertEquals(ClusterFailure.MARKER_NOT_WRITTEN, (reply as ClusterReply.Failed).failure)
        assertTrue("closeMirrorPipeline" in port.calls)
        assertFalse("attachMirrorOutput" in port.calls)
    }
}
