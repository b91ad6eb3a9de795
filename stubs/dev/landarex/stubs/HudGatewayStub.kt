// Stands for the car's HUD gateway, the bound service `com.ts.car.someip.service/.SomeIpServerService`
// (core/hud/GatewayContract) that hud/HudGateway binds with our package as the bind's type. It speaks
// the contract's transactions as HudGateway calls them, each after the interface token
// GatewayContract.SERVICE_DESCRIPTOR: register the callback { binder }, open a service id { long },
// close it { long }, fire an event { topic, bytes }. It keeps what it was given. Open and fire answer
// { no exception, 0 }, the app's "accepted"; register and close answer no exception only (the app
// reads no result of them). [bindFor] installs the service in Robolectric's package manager (where
// hud/HudProber looks for the gateway) and registers it for the typed bind only (the contract's
// action and component, our package as the type), so the app finds it and reaches it through its
// own bindService as it reaches the car's service.
package dev.landarex.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import dev.landarex.core.hud.GatewayContract
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf

class HudGatewayStub : Binder() {

    /** The callback binders registered with the gateway. */
    val callbacks: MutableList<IBinder?> = CopyOnWriteArrayList()

    /** The service ids opened, then closed. */
    val opened: MutableList<Long> = CopyOnWriteArrayList()
    val closed: MutableList<Long> = CopyOnWriteArrayList()

    /** Every fire-event received: (topic, bytes). */
    val fired: MutableList<Pair<Long, ByteArray>> = CopyOnWriteArrayList()

    init {
        attachInterface(null, GatewayContract.SERVICE_DESCRIPTOR)
    }

    /** Installs the gateway service for [app] and makes its typed bind deliver this binder. */
    fun bindFor(app: Application): HudGatewayStub = apply {
        val component = ComponentName(GatewayContract.PACKAGE_NAME, GatewayContract.CLASS_NAME)
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        val typed = Intent(GatewayContract.BIND_ACTION).setComponent(component).setType(app.packageName)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(typed, component, this)
        // Delivered inside bindService: the app waits for the binder off the main looper, which a
        // paused Robolectric looper would not run.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val tx = code - FIRST_CALL_TRANSACTION
        if (tx !in TRANSACTIONS) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(GatewayContract.SERVICE_DESCRIPTOR)
        when (tx) {
            GatewayContract.TX_REGISTER_CALLBACK -> callbacks += data.readStrongBinder()
            GatewayContract.TX_OPEN_SERVICE -> opened += data.readLong()
            GatewayContract.TX_CLOSE_SERVICE -> closed += data.readLong()
            GatewayContract.TX_FIRE_EVENT -> fired += data.readLong() to data.createByteArray()!!
        }
        reply?.writeNoException()
        if (tx == GatewayContract.TX_OPEN_SERVICE || tx == GatewayContract.TX_FIRE_EVENT) reply?.writeInt(0)
        return true
    }

    private companion object {
        val TRANSACTIONS = setOf(
            GatewayContract.TX_REGISTER_CALLBACK, GatewayContract.TX_OPEN_SERVICE,
            GatewayContract.TX_CLOSE_SERVICE, GatewayContract.TX_FIRE_EVENT,
        )
    }
}
