package dev.landarex.hearing

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.Process
import android.os.SystemClock
import android.util.Log
import dev.landarex.core.ai.Failures
import dev.landarex.core.licence.Json
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

/**
 * Holds the Armenian recogniser in its own process and answers
 * load, hear and release, each answer as a JSON object.
 *
 * One sentence at a time: every call goes through the same lock.
 */
class HearingService : Service() {

    private val lock = Any()
    /**
     * Read and written only under lock.
     */
    private var recogniser: ArmenianRecogniser? = null

    private val binder = object : IHearing.Stub() {
        override fun load(dir: String): String = answering {
            Json.objectOf("ok" to true, "loadMs" to loaded(dir))
        }

        override fun hear(dir: String, audio: ParcelFileDescriptor,
                          samples: Int, deadlineMs: Long): String = answering {
            val pcm = read(audio, samples)
            hearNow(dir, pcm, deadlineMs)
        }

        override fun release() = releaseNow()
    }

    private fun loaded(dir: String): Long {
        synchronized(lock) {
            // An already loaded model reports 0, so loadMs counts only loading done in this call.
            if (recogniser != null) return 0L
            val started = SystemClock.elapsedRealtime()
            recogniser = ArmenianRecogniser.load(File(dir))
            val waited = SystemClock.elapsedRealtime() - started
            Log.i(TAG, "the model loaded in $waited ms, $waited ms of the first sentence's wait")
            return waited
        }
    }

    private fun hearNow(dir: String, pcm: ShortArray, deadlineMs: Long): String {
        synchronized(lock) {
            // The JVM monitor is reentrant, so loaded can take the lock already held here.
            val loadMs = loaded(dir)
            val now = SystemClock.elapsedRealtime()
            // The deadline also covers the time spent loading the model
            if (now >= deadlineMs) return Json.objectOf("ok" to false, "error" to LATE)

            // deadlineMs is compared with elapsedRealtime, time since boot, which reads the same
            // in every process, so the caller must set the deadline on that clock.
            val text = checkNotNull(recogniser).hear(pcm) { SystemClock.elapsedRealtime() >= deadlineMs }
            // Recognition may stop or finish past the deadline; such a result is not sent
            val elapsed = SystemClock.elapsedRealtime()
            if (elapsed >= deadlineMs) {
                return Json.objectOf("ok" to false, "error" to LATE)
            }

            return Json.objectOf(
                "ok" to true,
                "text" to text,
                "ms" to (elapsed - now),
                "loadMs" to loadMs,
            )
        }
    }

    /** Closes the recogniser, if any, and frees its memory. */
    private fun releaseNow() = synchronized(lock) {
        // A failed close is ignored; the recogniser is dropped regardless
        runCatching { recogniser?.close() }
        recogniser = null
    }

    /** Reads exactly [samples] little-endian 16-bit samples from the descriptor. */
    private fun read(point: ParcelFileDescriptor, samples: Int): ShortArray {
        // Two bytes per sample. A negative count throws here, and answering turns it into an
        // error; zero samples read nothing and give an empty array.
        val raw = ByteArray(samples * 2)
        ParcelFileDescriptor.AutoCloseInputStream(point).use { input ->
            var taken = 0
            while (taken < raw.size) {
                val got = input.read(raw, taken, raw.size - taken)
                // A result of -1 means the stream has ended.
                if (got < 0) break
                taken += got
            }
            // The sender closed the pipe before all the samples arrived
            check(taken == raw.size) { "the audio ended early" }
        }
        val out = ShortArray(samples)
        // Little-endian pairs: the bytes 0x34, 0x12 make the sample 0x1234.
        ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN)
            .asShortBuffer().get(out)
        return out
    }

    /**
     * Every failure, Errors included, comes back as an ok false object instead of an exception
     * thrown to the caller.
     */
    private inline fun answering(body: () -> String): String = try {
        body()
    } catch (error: Throwable) {
        Log.w(TAG, "hearing failed", error)
        Json.objectOf("ok" to false, "error" to Failures.describe(error))
    }

    /** Lets go of the model when memory runs low or the process is in the background. */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Lets go at RUNNING_LOW, RUNNING_CRITICAL and every level from BACKGROUND up; the model
        // stays for all other levels.
        if (level != TRIM_MEMORY_RUNNING_LOW
            && level != TRIM_MEMORY_RUNNING_CRITICAL
            && level < TRIM_MEMORY_BACKGROUND
        ) return
        Log.w(TAG, "onTrimMemory($level): letting go of the model")
        // This runs on the main thread, and releasing may wait on the lock.
        thread(name = "hearing-trim") { releaseNow() }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        // Closes the recogniser before the process is killed.
        releaseNow()
        super.onDestroy()
        // The process exists only for this service
        Process.killProcess(Process.myPid())
    }

    companion object {
        private const val TAG = "HearingService"

        /** Suffix of the name of the process this service runs in. */
        const val PROCESS_SUFFIX = ":hearing"

        private const val LATE = "late"

        fun isHearingProcess(): Boolean =
            Application.getProcessName().endsWith(PROCESS_SUFFIX)
    }
}
