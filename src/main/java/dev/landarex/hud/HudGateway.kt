package dev.landarex.hud

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.util.Log

import dev.landarex.core.hud.BindSchedule
import dev.landarex.core.hud.GatewayAddressing
import dev.landarex.core.hud.GatewayBindTarget
import dev.landarex.core.hud.GatewayContract

import kotlin.coroutines.resume

import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Channel A: a client of the head unit's HUD gateway, the bound service of
 * `com.ts.car.someip.service` ([GatewayContract]). It binds the service, registers our callback,
 * opens the HUD service id and pushes frames as fire-events, speaking the gateway's binder
 * interface by its transaction numbers.
 *
 * The system re-delivers the binder after the gateway process restarts; the service id must then
 * be opened again, which [needsHandshake] reports. A binding the system gave up on is reported by
 * [bindingDied].
 */
class HudGateway(private val context: Context) {

    /** The outcome of one fire-event. */
    sealed interface Fire {
        /** The gateway answered with [code]; 0 is accepted. */
        data class Result(val code: Int) : Fire

        /** No binder to send through. */
        data object NoChannel : Fire

        /** The call itself failed. */
        data class Dead(val detail: String) : Fire
    }

    /** What the last bind attempt came to, for the diagnostics. */
    @Volatile var lastBindDetail: String? = null
        private set

    /** What the last open-service came to, for the diagnostics. */
    @Volatile var lastOpenDetail: String? = null
        private set

    /** Times the system re-delivered the gateway's binder after losing it. */
    @Volatile var reconnects: Long = 0L
        private set

    /** Set when the system reports the binding dead; only a fresh [connect] clears it. */
    @Volatile var bindingDied: Boolean = false
        private set

    /** Set when the binder came back and the service id is not open on it yet. */
    @Volatile var needsHandshake: Boolean = false
        private set

    @Volatile private var remote: IBinder? = null
    private var connection: ServiceConnection? = null

    /**
     * The gateway's reverse channel. Its calls are acknowledged; nothing in them is needed here.
     */
    private val callback = object : Binder() {
        init { attachInterface(null, GatewayContract.CALLBACK_DESCRIPTOR) }

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code in FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION) {
                reply?.writeNoException()
                return true
            }
            return super.onTransact(code, data, reply, flags)
        }
    }

    /**
     * Binds the first of [candidates] that answers and opens [addressing]'s service id on it,
     * following [BindSchedule]: each attempt walks the candidates, each candidate within its
     * timeout, with the schedule's waits between attempts. True once the service is open.
     */
    suspend fun connect(candidates: List<GatewayBindTarget>, addressing: GatewayAddressing): Boolean {
        release()
        bindingDied = false
        for (wait in BindSchedule.BACKOFF_MS) {
            delay(wait)
            for (target in candidates) {
                // Stands unless the bind itself reports something else.
                lastBindDetail = "${target.packageName}/${target.className}: no answer in " +
                    "${BindSchedule.CANDIDATE_TIMEOUT_MS} ms"
                val binder = withTimeoutOrNull(BindSchedule.CANDIDATE_TIMEOUT_MS) { bind(target) }
                if (binder == null) {
                    release()
                    continue
                }
                lastBindDetail = "${target.packageName}/${target.className}: bound"
                if (handshake(addressing.serviceId)) {
                    bindingDied = false
                    return true
                }
                release()
            }
        }
        return false
    }

    /** Binds [target]; the binder, or null when the bind was refused or came back empty. */
    private suspend fun bind(target: GatewayBindTarget): IBinder? = suspendCancellableCoroutine { cont ->
        val conn = object : ServiceConnection {
            private var delivered = false

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                remote = service
                if (!delivered) {
                    delivered = true
                    if (cont.isActive) cont.resume(service)
                } else {
                    // The gateway came back after a restart: the old open is gone with it.
                    reconnects++
                    needsHandshake = true
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                remote = null
            }

            override fun onBindingDied(name: ComponentName?) {
                remote = null
                bindingDied = true
                lastBindDetail = "${target.packageName}/${target.className}: binding died"
                if (!delivered) {
                    delivered = true
                    if (cont.isActive) cont.resume(null)
                }
            }

            override fun onNullBinding(name: ComponentName?) {
                lastBindDetail = "${target.packageName}/${target.className}: null binding"
                if (!delivered) {
                    delivered = true
                    if (cont.isActive) cont.resume(null)
                }
            }
        }
        // The typed bind: the gateway crashes on unbinding an untyped one (GatewayBindTarget).
        val intent = Intent(target.action)
            .setComponent(ComponentName(target.packageName, target.className))
            .setType(target.mimeType)
        val bound = runCatching { context.bindService(intent, conn, Context.BIND_AUTO_CREATE) }
            .onFailure { lastBindDetail = "${target.packageName}/${target.className}: ${it.javaClass.simpleName}: ${it.message}" }
            .getOrElse { null }
        // A refused bindService still needs its unbind, so the connection is kept either way.
        connection = conn
        if (bound != true) {
            if (bound == false) lastBindDetail = "${target.packageName}/${target.className}: bindService refused"
            cont.resume(null)
        }
    }

    /**
     * Registers our callback and opens [serviceId] on the current binder. True when the gateway
     * accepted the open (result 0).
     */
    fun handshake(serviceId: Long): Boolean {
        val b = remote
        if (b == null) {
            lastOpenDetail = "no binder"
            return false
        }
        return try {
            call(b, GatewayContract.TX_REGISTER_CALLBACK) { it.writeStrongBinder(callback) }
            val code = call(b, GatewayContract.TX_OPEN_SERVICE) { it.writeLong(serviceId) }
            lastOpenDetail = "service 0x${java.lang.Long.toHexString(serviceId)}: result $code"
            needsHandshake = false
            code == 0
        } catch (e: Exception) {
            lastOpenDetail = "service 0x${java.lang.Long.toHexString(serviceId)}: ${e.javaClass.simpleName}: ${e.message}"
            Log.w(TAG, "open-service failed", e)
            false
        }
    }

    /** Sends [payload] as the fire-event [topicId]. */
    fun fireEvent(topicId: Long, payload: ByteArray): Fire {
        val b = remote ?: return Fire.NoChannel
        return try {
            Fire.Result(
                call(b, GatewayContract.TX_FIRE_EVENT) {
                    it.writeLong(topicId)
                    it.writeByteArray(payload)
                },
            )
        } catch (e: Exception) {
            Fire.Dead("${e.javaClass.simpleName}: ${e.message}")
        }
    }

    /** Closes [serviceId] on the gateway; nothing when there is no binder. Throws when the call fails. */
    fun closeService(serviceId: Long) {
        val b = remote ?: return
        call(b, GatewayContract.TX_CLOSE_SERVICE) { it.writeLong(serviceId) }
    }

    /** Unbinds and forgets the binder. */
    fun release() {
        val conn = connection
        connection = null
        remote = null
        needsHandshake = false
        if (conn != null) runCatching { context.unbindService(conn) }
    }

    /**
     * One call of the gateway's interface: transaction [index] of its method table, our arguments
     * after the interface token, and the int it answers (0 for a void method).
     */
    private fun call(b: IBinder, index: Int, args: (Parcel) -> Unit): Int {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(GatewayContract.SERVICE_DESCRIPTOR)
            args(data)
            if (!b.transact(IBinder.FIRST_CALL_TRANSACTION + index, data, reply, 0)) {
                throw IllegalStateException("transaction ${IBinder.FIRST_CALL_TRANSACTION + index} not understood")
            }
            reply.readException()
            return if (reply.dataAvail() >= 4) reply.readInt() else 0
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    private companion object {
        const val TAG = "LandaRex.hud"
    }
}
