package dev.landarex.hud

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import dev.landarex.core.hud.GatewayAddressing
import dev.landarex.core.hud.GatewayBindTarget
import dev.landarex.core.hud.GatewayContract
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HudGatewayTest {

    /** The gateway's side: records the service id opened and the fire-events received. */
    private class RecordingGateway : Binder() {
        val opened = mutableListOf<Long>()
        val fired = mutableListOf<Pair<Long, ByteArray>>()

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface(GatewayContract.SERVICE_DESCRIPTOR)
            when (code - FIRST_CALL_TRANSACTION) {
                GatewayContract.TX_OPEN_SERVICE -> opened += data.readLong()
                GatewayContract.TX_FIRE_EVENT -> fired += data.readLong() to data.createByteArray()!!
            }
            reply?.writeNoException()
            reply?.writeInt(0)
            return true
        }
    }

    @Test
    fun aTypedBindOpensTheServiceIdAndPushesFramesAsFireEvents() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val target = GatewayBindTarget.compiled(app.packageName)
        val component = ComponentName(target.packageName, target.className)
        val gatewaySide = RecordingGateway()
        // Only the bind typed with our own package reaches the gateway.
        val typed = Intent(target.action).setComponent(component).setType(app.packageName)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(typed, component, gatewaySide)
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)

        val gateway = HudGateway(app)
        assertTrue(gateway.connect(listOf(target), GatewayAddressing.COMPILED))
        val frame = byteArrayOf(1, 2, 3)
        val fire = gateway.fireEvent(GatewayAddressing.DEFAULT_TOPIC_ID, frame)

        assertEquals(HudGateway.Fire.Result(0), fire)
        assertEquals(listOf(GatewayAddressing.DEFAULT_SERVICE_ID), gatewaySide.opened)
        assertEquals(GatewayAddressing.DEFAULT_TOPIC_ID, gatewaySide.fired.single().first)
        assertArrayEquals(frame, gatewaySide.fired.single().second)

        // Without a binder nothing is sent.
        gateway.release()
        assertEquals(HudGateway.Fire.NoChannel, gateway.fireEvent(GatewayAddressing.DEFAULT_TOPIC_ID, frame))
    }
}
