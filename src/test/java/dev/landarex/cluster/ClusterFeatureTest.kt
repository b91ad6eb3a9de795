package dev.landarex.cluster

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.cluster.ClusterFailure
import dev.landarex.core.cluster.ClusterOrigin
import dev.landarex.core.cluster.ClusterPhase
import dev.landarex.core.cluster.ClusterReply
import dev.landarex.core.cluster.KeyServiceEnable
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState
import dev.landarex.core.text.Wording
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The cluster feature (with its start-up trigger), the navigator choice and the key learning through ClusterController
 * as the app builds it, from behind the gate (no licence, no helper).
 */
@RunWith(RobolectricTestRunner::class)
class ClusterFeatureTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = AppGraph.get<ClusterPrefs>()
    private val controller = AppGraph.app.clusterRef.get()

    @Test
    fun switchingTheFeatureOnStoresItAndSendingWithoutAClusterLicenceProjectsNothing() = runBlocking {
        val reply = controller.setFeature(true)

        assertTrue(reply.on)
        assertTrue(prefs.settings.featureOn)
        // Enabling the key service goes through the helper, which isn't there.
        assertTrue(reply.keyFilter is KeyServiceEnable.Failed)
        // The licence decides before anything reaches the car.
        assertEquals(ClusterFailure.NOT_IN_LICENCE, (controller.send(ClusterOrigin.SETTINGS) as ClusterReply.Failed).failure)
        assertEquals(ClusterPhase.OFF, controller.status.value.phase)
        assertEquals(ClusterReply.NoOp(Wording.CLUSTER_NOTICE_ALREADY_OFF), controller.recall(ClusterOrigin.SETTINGS))
    }

    @Test
    fun thePickedNavigatorIsStoredAndShown() {
        controller.updateSettings { it.copy(targetPackage = "com.autonavi.minimap") }

        assertEquals("com.autonavi.minimap", ClusterPrefs(context).settings.targetPackage)
        assertTrue(controller.render().contains("target: com.autonavi.minimap"))
    }

    @Test
    fun learningRefusesTheVolumeKeyAndTakesTheNextButtonAsTheTrigger() {
        controller.beginLearning()

        controller.onKey(24, true)
        controller.onKey(24, false)
        assertTrue(controller.learned.value is ClusterController.LearningOutcome.Refused)

        controller.onKey(88, true)
        controller.onKey(88, false)
        assertEquals(88, (controller.learned.value as ClusterController.LearningOutcome.Learned).keyCode)
        assertEquals(88, ClusterPrefs(context).settings.triggerKeyCode)
        assertTrue(ClusterPrefs(context).settings.featureOn)
    }

    @Test
    fun theCarStartingInThePolledStateReachesTheResumeAtTheCarsStart() {
        val ignition = MutableStateFlow(VehicleState(VehicleSnapshot(0L, mapOf("powerState" to 0.0), emptyMap()), true))
        controller.resumeWhenCarStarts(ignition, {}, { true })

        ignition.value = VehicleState(VehicleSnapshot(1L, mapOf("powerState" to 2.0), emptyMap()), true)

        val deadline = System.currentTimeMillis() + 5_000
        while (!controller.render().contains("the car read ON") && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // Nothing was left on the cluster, so the resume puts nothing back.
        assertTrue(controller.render().contains("nothing is put back"))
    }
}
