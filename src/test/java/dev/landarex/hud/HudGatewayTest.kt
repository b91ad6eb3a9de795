/*
 * Checks HudGateway against the gateway stub bound for the app. Connecting through the compiled
 * bind target opens the default service id. A fireEvent call arrives at the stub as one fire event
 * carrying its topic and bytes. After release, a fire reports NoChannel instead of sending.
 */
package dev.landarex.hud

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import dev.landarex.core.hud.GatewayAddressing
import dev.landarex.core.hud.GatewayBindTarget
import dev.landarex.stubs.HudGatewayStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HudGatewayTest {

    @Test
    fun aTypedBindOpensTheServiceIdAndPushesFramesAsFireEvents() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val target = GatewayBindTarget.compiled(app.packageName)
        // Only the bind typed with our own package reaches the gateway.
        val gatewaySide = HudGatewayStub().bindFor(app)

        val gateway = HudGateway(app)
        // connect must succeed first, because fireEvent needs the channel it opens.
        assertTrue(gateway.connect(listOf(target), GatewayAddressing.COMPILED))
        val frame = byteArrayOf(1, 2, 3)
        val fire = gateway.fireEvent(GatewayAddressing.DEFAULT_TOPIC_ID, frame)

        assertEquals(HudGateway.Fire.Result(0), fire)
        // single() fails on zero or several callbacks, so exactly one registration took place.
        assertNotNull(gatewaySide.callbacks.single())
        assertEquals(listOf(GatewayAddressing.DEFAULT_SERVICE_ID), gatewaySide.opened)
        assertEquals(GatewayAddressing.DEFAULT_TOPIC_ID, gatewaySide.fired.single().first)
        // The frames are compared by content, because equals on a byte array only matches the same
        // instance.
        assertArrayEquals(frame, gatewaySide.fired.single().second)

        // Without a binder nothing is sent.
        gateway.release()
        assertEquals(HudGateway.Fire.NoChannel, gateway.fireEvent(GatewayAddressing.DEFAULT_TOPIC_ID, frame))
    }
}
