package dev.landarex.hearing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The connection to [HearingService], bound lazily on first use and kept until [unbind].
 *
 * Each [call] honours the caller's timeout; a binder call that hangs is left behind on its own thread.
 */
class HearingConnection internal constructor( private val context: Context, private val onLost: () -> Unit, ) {
    @Volatile
    private var engine: IHearing? = null

    @Volatile
    var bound = false
        private set

    /** Completed by whichever binder arrives next. */
    @Volatile
    private var waiting: CompletableDeferred<IHearing?>? = null

    /** Binder calls run here, off the caller, so a hung one can be abandoned. */
    private val pool: ExecutorService = Executors.newCachedThreadPool { Thread(it, "hearing-call").apply { isDaemon = true } }

    /**
     * The engine to call, binding if need be and waiting up to [BIND_MS] for it to connect.
     */
    private suspend fun ensure(): IHearing? {
        engine?.let { return it }
        // Taken before binding, so a connection that lands while bindService runs still completes
        // it.
        val ready = waiter()
        // The bound check and bindService both run on the main thread, so concurrent callers bind
        // only once.
        val headed = withContext(Dispatchers.Main) {
            if (!bound) bound = runCatching { context.bindService(Intent(context, HearingService::class.java), connection, Context.BIND_AUTO_CREATE) }.getOrDefault(false)
            bound
        }
        if (!headed) return null
        engine?.let { return it } // may have connected while binding
        // Gives null after BIND_MS; the binding stays in place, so a later call may still find the
        // engine.
        return withTimeoutOrNull(BIND_MS) { ready.await() }
    }

    private fun lost(reason: String) {
        // Death and disconnection can both report; clearing engine makes onLost fire once per
        // connection.
        if (synchronized(this) { engine.also { engine = null } } == null) return
        Log.w(TAG, "the hearing process is gone ($reason)")
        onLost()
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected( name: ComponentName?, binder: IBinder? ) {
            val remote = IHearing.Stub.asInterface(binder)
            // report the remote process dying
            if (binder != null) runCatching { binder.linkToDeath({ lost("died") }, 0) }
            engine = remote
            waiting?.complete(remote)
        }

        override fun onServiceDisconnected(name: ComponentName?) = lost("disconnected")

        override fun onBindingDied(name: ComponentName?) {
            lost("binding died")
            // A died binding receives no further connections; unbinding clears bound so the next
            // ensure binds afresh.
            unbind()
        }
    }

    /** Runs [block] against the engine, giving null when not bound, when it fails or when [timeoutMs] passes. */
    suspend fun <T> call(timeoutMs: Long, block: (IHearing) -> T): T? {
        val remote = ensure() ?: return null
        val done = CompletableDeferred<T?>()
        // a call that hangs is left behind
        pool.execute { done.complete(runCatching { block(remote) }.onFailure { Log.w(TAG, "hearing call failed", it) }.getOrNull()) }
        return withTimeoutOrNull(timeoutMs) { done.await() }
    }

    /** Reuses the pending waiter, or starts a new one once the last has completed. */
    @Synchronized
    private fun waiter(): CompletableDeferred<IHearing?> {
        val current = waiting
        // A completed waiter may hold an old engine or null, so a new wait starts with a fresh
        // one.
        return if (current == null || current.isCompleted) CompletableDeferred<IHearing?>().also { waiting = it } else current
    }

    fun unbind() {
        if (!bound) return
        bound = false
        engine = null
        runCatching { context.unbindService(connection) }
    }

    private companion object {
        const val TAG = "HearingConnection"

        // how long to wait for the service to connect
        const val BIND_MS = 5_000L
    }
}
