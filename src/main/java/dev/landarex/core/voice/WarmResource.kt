package dev.landarex.core.voice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * A resource kept warm between uses.
 *
 * It is loaded ahead of time, leased to callers, and closed once nobody wants
 * or holds it. A caller that finds none ready waits for the load.
 *
 * Loading is never cancellable.
 */
class WarmResource<T : AutoCloseable>(
    private val scope: CoroutineScope,
    private val load: suspend () -> T?,
) {
    private val lock = Any()

    private var value: T? = null
    private var loading: Deferred<Unit>? = null
    private var leases = 0
    private var wanted = false

    /** Whether a value is ready to be taken without waiting. */
    val warm: Boolean get() = synchronized(lock) { value != null }

    /** Start loading, unless a loaded or loading value is already there. */
    fun preload() = synchronized(lock) {
        wanted = true
        if (value == null) startLoadLocked()
    }

    /**
     * Take the value, waiting for a load that was already under way.
     *
     * What is taken must be given back with [release], and must not be closed
     * by the holder.
     */
    suspend fun acquire(): T? {
        val pending = synchronized(lock) {
            wanted = true
            value?.let {
                leases++
                return it
            }
            startLoadLocked()
        }
        pending.await()
        return synchronized(lock) {
            value?.also { leases++ }
        }
    }

    fun release() {
        val stale = synchronized(lock) {
            if (leases > 0) leases--
            if (!wanted && leases == 0) takeLocked() else null
        }
        stale?.close()
    }

    /** Close the value nobody is using, and take the note that nobody wants one. */
    fun discard() {
        val stale = synchronized(lock) {
            wanted = false
            if (leases == 0) takeLocked() else null
        }
        stale?.close()
    }

    private fun takeLocked(): T? {
        val taken = value
        value = null
        return taken
    }

    // The load runs in NonCancellable, so an abandoned await still lets it
    // finish; a failed load lands as null.
    @Suppress("DeferredResultUnused")
    private fun startLoadLocked(): Deferred<Unit> {
        loading?.takeUnless { it.isCompleted }?.let {
            return it
        }
        val pending = scope.async {
            val loaded = withContext(NonCancellable) {
                runCatching { load() }.getOrNull()
            }
            land(loaded)
        }
        loading = pending
        return pending
    }

    private fun land(loaded: T?) {
        val spare = synchronized(lock) {
            loading = null
            if (loaded != null && wanted && value == null) {
                value = loaded
                null
            } else {
                loaded
            }
        }
        // Nobody wants this one, or another is already held: it must not be
        // kept open for no one.
        spare?.close()
    }
}
