package dev.landarex.cluster

import android.app.Application
import android.app.Service
import android.content.Context
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import dagger.Lazy
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import dev.landarex.TestCarWork
import dev.landarex.hud.HudPrefs
import dev.landarex.service.AutoStartArming
import dev.landarex.service.ProcessLifetime
import dev.landarex.service.StartPrefs
import dev.landarex.trips.LiveRange
import dev.landarex.trips.TripsFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The test application for the key service: it plays the part of the app's Hilt component
 * (LandaRexApp and its component are not in the build yet), handing the service the test's
 * controller, process lifetime and the locked gate.
 */
class KeyServiceTestApp : Application(), GeneratedComponentManager<Any> {
    var inject: (ClusterKeyService) -> Unit = {}

    override fun generatedComponent(): Any = object : GeneratedComponent, ServiceComponentBuilderEntryPoint {
        override fun serviceComponentBuilder(): ServiceComponentBuilder = object : ServiceComponentBuilder {
            override fun service(service: Service): ServiceComponentBuilder = this
            override fun build(): ServiceComponent =
                object : GeneratedComponent, ServiceComponent, ClusterKeyService_GeneratedInjector {
                    override fun injectClusterKeyService(clusterKeyService: ClusterKeyService) = inject(clusterKeyService)
                }
        }
    }
}

/** F7's key service: while the gate is locked, the wheel keys stay the system's, even while learning. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KeyServiceTestApp::class)
class ClusterKeyServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val prefs = ClusterPrefs(context)
    private val car = TestCarWork(context, scope)
    private val controller = DashboardHost(
        context, scope, prefs,
        DashboardFeed(car.vehicle, LiveRange(car.vehicle, scope), TripsFeature(context, scope, "1.1.30"), scope, prefs), car.gate,
    ).let { dashboards ->
        ClusterController(
            context, HelperClusterPort(context, car.supervisor, scope, Lazy { dashboards }), prefs, scope, car.supervisor,
            dashboards, car.gate,
        )
    }

    @After
    fun tearDown() = scope.cancel()

    /** The system's calls into the service (protected in AccessibilityService). */
    private fun call(service: ClusterKeyService, name: String, vararg args: Any): Any? =
        ClusterKeyService::class.java.getDeclaredMethod(name, *args.map { it.javaClass }.toTypedArray())
            .apply { isAccessible = true }.invoke(service, *args)

    @Test
    fun withoutALicenceTheKeyServiceLeavesWheelKeysToTheSystem() {
        (context as KeyServiceTestApp).inject = { service ->
            service.controller = controller
            service.gate = car.gate
            service.lifetime = ProcessLifetime(
                context, StartPrefs(context), AutoStartArming(context, StartPrefs(context), HudPrefs(context), prefs),
            )
        }
        val service = Robolectric.buildService(ClusterKeyService::class.java).create().get()
        call(service, "onServiceConnected")
        controller.beginLearning()

        assertFalse(call(service, "onKeyEvent", KeyEvent(KeyEvent.ACTION_DOWN, 88)) as Boolean)
        assertFalse(call(service, "onKeyEvent", KeyEvent(KeyEvent.ACTION_UP, 88)) as Boolean)
        assertNull(controller.learned.value)
    }
}
