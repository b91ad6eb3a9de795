package dev.landarex.hearing

import android.app.ActivityManager
import android.content.Context
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.util.Log
import dev.landarex.core.hearing.HearingMemory
import dev.landarex.core.licence.Json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.concurrent.thread

/**
 * Transcribes Armenian speech through the hearing service.
 *
 * The samples arrive as a `short[]` and are handed to the service as
 * little-endian bytes through a pipe fd.
 *
 * Lifetime: the model is loaded when a session opens, only while there is
 * enough memory left, and released [KEEP_MS] after the session ends.
 */
class ArmenianEar(
    private val context: Context,
    private val files: HearingFilesStore,
    private val scope: CoroutineScope,
) {
    /**
     * A lost connection drops the model, so the next use must pass the memory check again.
     */
    private val connection = HearingConnection(context) { loaded = false }

    @Volatile
    private var loaded = false
    private var leaving: Job? = null

    /** The files are installed — the ears can be asked. */
    val ready: Boolean get() = files.state.value == HearingFiles.Ready

    /**
     * The memory check: never load a model when [HearingMemory] judges the
     * free memory too low. Any failure counts as "not allowed".
     */
    private fun memoryAllows(): Boolean {
        return try {
            val info = ActivityManager.MemoryInfo()
            val manager = context.getSystemService(ActivityManager::class.java)
            manager!!.getMemoryInfo(info)
            HearingMemory.INSTANCE.allows(info.availMem, info.threshold)
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Transcribe one recorded leg. A missing answer or an error reported by
     * the service comes back as [EarAnswer.Failed] with a reason.
     */
    suspend fun hear(samples: ShortArray): EarAnswer {
        val start = SystemClock.elapsedRealtime()
        if (!ready) return EarAnswer.Failed("no files")
        // A loaded model already holds its memory, so the check only guards a fresh load.
        if (!loaded && !memoryAllows()) return EarAnswer.Failed("memory")
        val folder = files.folder.absolutePath

        // Both the coroutine and the service call are bounded by HEAR_MS, and
        // the service is also given the deadline itself.
        val deadline = start + HEAR_MS
        // The writer runs on its own thread so the service can read the pipe while this coroutine
        // waits; a single write larger than the pipe buffer would block until the other end drains
        // it.
        val pipe = ParcelFileDescriptor.createPipe()
        thread(name = "hearing-audio") {
            runCatching {
                ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]).use { out ->
                    val bytes = ByteArray(samples.size * 2)
                    for (index in samples.indices) {
                        val v = samples[index].toInt()
                        // Sample 300 (0x012C) becomes 0x2C, 0x01; sample -2 becomes 0xFE, 0xFF,
                        // because the shift keeps the sign and toByte keeps only the low eight
                        // bits.
                        bytes[index * 2] = (v and BYTE).toByte()
                        bytes[index * 2 + 1] = (v shr BITS).toByte()
                    }
                    out.write(bytes)
                }
            }
        }
        val json = try {
            withTimeoutOrNull(HEAR_MS) {
                connection.call(HEAR_MS) { service ->
                    service.hear(folder, pipe[0], samples.size, deadline)
                }
            }
        } finally {
            // The read end is closed even on timeout or cancellation; a later write from the
            // thread then fails and runCatching swallows it.
            runCatching { pipe[0].close() }
        }
        val took = SystemClock.elapsedRealtime() - start
        val fields = json?.let(Json::parseObject)
        if (fields == null) {
            // Nothing readable came back: a timeout if the time ran out.
            return EarAnswer.Failed(if (took >= HEAR_MS) TIMEOUT else NO_ANSWER, took)
        }
        if (fields["ok"] != true) {
            return EarAnswer.Failed(fields["error"] as? String ?: NO_ANSWER, took)
        }
        // A successful answer means the service has the model in memory.
        loaded = true
        return EarAnswer.Heard(fields["text"] as? String ?: "", took)
    }

    /** Give the model back its memory now. */
    fun release() {
        leaving?.cancel()
        loaded = false
        connection.unbind()
    }

    /**
     * The session ended — the ears are released KEEP_MS later, unless a new
     * session opens first.
     */
    fun sessionEnded() {
        if (!connection.bound) return
        leaving?.cancel()
        leaving = scope.launch {
            delay(KEEP_MS)
            // The release cancels this job itself, but nothing in it suspends afterwards, so the
            // unbind still runs.
            release()
        }
    }

    /**
     * A conversation may start: load the model ahead of the first question,
     * so the first answer does not wait for it. Skipped when memory does not
     * allow it.
     */
    fun sessionOpened() {
        // Reopening within KEEP_MS cancels the pending release and keeps the model.
        leaving?.cancel()
        if (!ready || loaded) return
        if (!memoryAllows()) {
            Log.i(TAG, "not loading: too little memory free (spec 21 R-AI28)")
            return
        }
        val folder = files.folder.absolutePath
        scope.launch(Dispatchers.IO) {
            // A failed load is only logged; loaded then stays false.
            val json = connection.call(LOAD_MS) { service -> service.load(folder) }
            val fields = json?.let(Json::parseObject)
            loaded = fields?.get("ok") == true
            Log.i(
                TAG,
                if (loaded) "model loaded (${fields?.get("loadMs")} ms)"
                else "the model did not load: ${fields?.get("error")}",
            )
        }
    }

    private companion object {
        const val TAG = "ArmenianEar"
        const val HEAR_MS = 3_000L
        const val LOAD_MS = 30_000L

        // How long the ears stay loaded after the session ends.
        const val KEEP_MS = 60_000L

        /** Little-endian int16: the low byte, then the high byte shifted down by BITS. */
        const val BITS = 8
        const val BYTE = 0xFF

        const val NO_FILES = "no files"
        const val MEMORY = "memory"
        const val TIMEOUT = "timeout"
        const val NO_ANSWER = "no answer"
    }
}
