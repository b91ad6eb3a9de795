package dev.landarex.helper

import android.os.Process
import dev.landarex.core.cluster.Priv
import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.cluster.PanelWindowWire
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelperServiceClusterTest {

    /**
     * The window listing travels Proxy -> Stub -> HelperService -> ClusterPrivileged and back, and
     * the app's decoder reads the helper's failure (no dumpsys on this host) as that failure, not
     * as an unreadable answer.
     */
    @Test
    fun panelWindowFailureReachesTheAppDecoderThroughTheBinder() {
        val service = HelperService(
            allowedUid = Process.myUid(),
            buildIdentity = "test",
            vehicle = VehicleBinder(lookup = { null }),
            onClientRegistered = {},
            onClientDied = {},
            contexts = HelperContexts { null },
            appPackage = "dev.landarex",
        )
        val proxy = IVehicleHelper.Stub.Proxy(service)

        val decoded = PanelWindowWire.decode(proxy.clusterPanelWindows(3))

        val refused = decoded as Priv.Refused
        assertTrue(refused.toString(), refused.outcome is PrivilegedOutcome.CommandNotStarted)
    }
}
