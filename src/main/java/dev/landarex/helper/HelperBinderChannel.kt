package dev.landarex.helper

import android.os.Binder
import android.os.IBinder
import android.util.Log
import dev.landarex.core.helper.HelperChannel
import java.security.SecureRandom
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The app's way to the helper's binder, shared by the supervisor, the diagnostics, the view model
 * and [HelperBinderReceiverBase].
 *
 * The helper is looked up first by its service name ([HelperChannel.SERVICE_NAME]); where the
 * app may not look it up there, the binder the helper announces by broadcast is used
 * ([HelperChannel.BROADCAST_FALLBACK]). An announced binder is taken only with the token of our
 * latest launch ([newToken]), kept in [tokens] across app restarts.
 */
class HelperBinderChannel(private val tokens: TokenStore) {

    /** The binder last announced with our token; null until one arrives. */
    private val delivered = MutableStateFlow<IBinder?>(null)

    /** Handed to the helper, so it learns when this app process goes away. */
    private val clientToken: IBinder = Binder()

    /** How the helper was reached at the last [resolve]. */
    @Volatile var channelInUse: HelperChannel = HelperChannel.NONE
        private set

    /** A fresh token for a launch; only a binder announced with it is taken from then on. */
    fun newToken(): String {
        val bytes = ByteArray(TOKEN_BYTES)
        random.nextBytes(bytes)
        val token = bytes.joinToString("") { "%02x".format(it) }
        tokens.expectedToken = token
        return token
    }

    /**
     * An announced binder. Taken when [token] is the one our launch expects; the helper is then
     * told about this client so that it can stop announcing. Returns whether it was taken.
     */
    fun deliver(binder: IBinder?, token: String?): Boolean {
        if (binder == null || token == null || token != tokens.expectedToken) {
            Log.d(TAG, "ignoring an announcement without our token")
            return false
        }
        if (!binder.isBinderAlive) return false
        delivered.value = binder
        // A failed registration only means the helper keeps announcing.
        runCatching { IVehicleHelper.Stub.asInterface(binder)?.registerClient(clientToken) }
            .onFailure { Log.d(TAG, "registerClient failed", it) }
        return true
    }

    /** Waits up to [timeoutMillis] for an announced binder; whether a live one arrived. */
    suspend fun awaitDelivered(timeoutMillis: Long): Boolean =
        withTimeoutOrNull(timeoutMillis) { delivered.first { it != null && it.isBinderAlive } } != null

    /** The helper, by service name first and the announced binder second; null when neither is alive. */
    fun resolve(): IVehicleHelper? {
        val named = byServiceName()
        val (binder, via) = when {
            named != null && named.isBinderAlive -> named to HelperChannel.SERVICE_NAME
            delivered.value?.isBinderAlive == true -> delivered.value to HelperChannel.BROADCAST_FALLBACK
            else -> null to HelperChannel.NONE
        }
        channelInUse = via
        // Only a channel that reached the helper is remembered.
        if (via != HelperChannel.NONE && tokens.lastChannel != via) tokens.lastChannel = via
        return binder?.let { IVehicleHelper.Stub.asInterface(it) }
    }

    /** `ServiceManager.getService` is hidden API; a refusal reads as no service. */
    private fun byServiceName(): IBinder? = runCatching {
        Class.forName("android.os.ServiceManager")
            .getMethod("getService", String::class.java)
            .invoke(null, SERVICE_NAME) as IBinder?
    }.getOrNull()

    private companion object {
        const val TAG = "HelperBinderChannel"
        /** The name the helper registers under; HelperSupervisor launches it with the same. */
        const val SERVICE_NAME = "dev.landarex.helper"
        const val TOKEN_BYTES = 16
        val random = SecureRandom()
    }
}
