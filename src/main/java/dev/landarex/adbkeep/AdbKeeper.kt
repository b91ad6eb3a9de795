package dev.landarex.adbkeep

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import dev.landarex.core.adbkeep.AdbActivationRecord
import dev.landarex.core.adbkeep.AdbKeepPolicy
import dev.landarex.core.adbkeep.KeepFile
import dev.landarex.core.adbkeep.KeepInputs
import dev.landarex.core.adbkeep.KeepJournal
import dev.landarex.core.adbkeep.KeepSeries
import dev.landarex.core.adbkeep.KeepStep
import dev.landarex.core.adbkeep.KeepTrigger
import dev.landarex.core.adbkeep.KeepVerdict
import dev.landarex.core.adbkeep.KeepWrite
import dev.landarex.core.helper.SettingValue
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The ADB keeper: after a boot, an unlock or an update, it looks whether the classic ADB port
 * answers and, while it does not, writes `adb_enabled` back to 1 when it reads 0, in a short series
 * of attempts ([AdbKeepPolicy.RETRY_OFFSETS_MS]). It runs in the `:adbkeep` process, which may
 * start before the user unlocks, so its file lives in device-protected storage.
 */
object AdbKeeper {
    private const val TAG = "LandaRex.adbkeep"

    /** The keeper's process, as the manifest names it. */
    const val PROCESS_SUFFIX = ":adbkeep"

    private const val FILE_NAME = "adbkeep.txt"

    /** The journal layer of the keeper's own lines. */
    const val LAYER = "keeper"

    private const val CONNECT_TIMEOUT_MS = 1_000

    /** True in the keeper's own process. */
    fun isKeeperProcess(): Boolean = Application.getProcessName().orEmpty().endsWith(PROCESS_SUFFIX)

    private fun file(context: Context): File =
        File(context.createDeviceProtectedStorageContext().filesDir, FILE_NAME)

    @Synchronized
    fun read(context: Context): KeepFile =
        KeepFile.decode(runCatching { file(context).takeIf { it.exists() }?.readText() }.getOrNull())

    /** Reads, changes and writes the keep file in one step; the write goes through a rename. */
    @Synchronized
    fun update(context: Context, change: (KeepFile) -> KeepFile): KeepFile {
        val next = change(read(context))
        try {
            val target = file(context)
            target.parentFile?.mkdirs()
            val tmp = File(target.parentFile, "$FILE_NAME.tmp")
            tmp.writeText(next.encode())
            if (!tmp.renameTo(target)) target.writeText(next.encode())
        } catch (e: IOException) {
            Log.w(TAG, "could not write the keep file", e)
        }
        return next
    }

    /** Adds one journal line under [layer]. */
    fun journal(context: Context, layer: String, text: String) {
        update(context) { it.journalled(KeepJournal.line(System.currentTimeMillis(), layer, text)) }
    }

    fun permissionHeld(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED

    /** The raw `adb_enabled` setting, or null when it could not be read. */
    fun readAdbEnabled(context: Context): SettingValue? = runCatching {
        SettingValue.read(Settings.Global.getString(context.contentResolver, Settings.Global.ADB_ENABLED) ?: "null")
    }.getOrNull()

    /** Whether anything accepts a TCP connection on the classic port. */
    fun classicPortAnswers(): Boolean = try {
        Socket().use {
            it.connect(InetSocketAddress("127.0.0.1", dev.landarex.core.net.ServerUrls.of("adb-port", AdbActivationRecord.CLASSIC_PORT.toString()).toInt()), CONNECT_TIMEOUT_MS)
        }
        true
    } catch (e: IOException) {
        false
    }

    private fun writeAdbEnabled(context: Context): KeepWrite = try {
        if (!Settings.Global.putInt(context.contentResolver, Settings.Global.ADB_ENABLED, 1)) {
            KeepWrite.ProviderRefused
        } else {
            when (val readBack = readAdbEnabled(context)) {
                SettingValue.Number(1) -> KeepWrite.Done
                else -> KeepWrite.NotReadBack(readBack)
            }
        }
    } catch (e: SecurityException) {
        KeepWrite.Failed("not allowed: ${e.message}")
    } catch (e: Throwable) {
        KeepWrite.Failed(e.javaClass.simpleName)
    }

    /**
     * One attempt of a series anchored at [anchorElapsedMillis]: looks, writes when the policy says
     * so, and stores the series with its journal line.
     */
    fun attempt(context: Context, trigger: KeepTrigger, attempt: Int, anchorElapsedMillis: Long): KeepSeries {
        val startedElapsed = SystemClock.elapsedRealtime()
        val startedWall = System.currentTimeMillis()
        val file = read(context)
        val before = readAdbEnabled(context)
        val inputs = KeepInputs(
            recordExists = AdbActivationRecord.from(file) != null,
            permissionHeld = permissionHeld(context),
            classicPortAnswers = classicPortAnswers(),
            adbEnabled = before,
        )
        val step = AdbKeepPolicy.step(inputs)
        val write = if (step == KeepStep.WRITE) writeAdbEnabled(context) else null
        val after = if (write != null) readAdbEnabled(context) else before
        val series = AdbKeepPolicy.afterAttempt(
            previous = KeepSeries.from(file),
            trigger = trigger,
            attempt = attempt,
            earlierStartedAtElapsedMillis = anchorElapsedMillis,
            startedAtElapsedMillis = startedElapsed,
            startedAtWallMillis = startedWall,
            step = step,
            write = write,
        )
        val line = AdbKeepPolicy.journalLine(trigger, attempt, step, before, after, write, series.verdict)
        update(context) { it.with(series.values()).journalled(KeepJournal.line(startedWall, LAYER, line)) }
        Log.i(TAG, line)
        return series
    }

    /**
     * Runs a whole series, blocking the calling thread between attempts. [afterFirst] runs once the
     * first attempt is stored.
     */
    fun runSeries(context: Context, trigger: KeepTrigger, afterFirst: () -> Unit = {}): KeepSeries {
        val anchor = SystemClock.elapsedRealtime()
        var attempt = 0
        var series = attempt(context, trigger, attempt, anchor)
        afterFirst()
        while (series.verdict == KeepVerdict.RUNNING) {
            val gap = AdbKeepPolicy.nextOffsetMs(attempt) ?: break
            try {
                Thread.sleep(gap)
            } catch (e: InterruptedException) {
                break
            }
            attempt++
            series = attempt(context, trigger, attempt, anchor)
        }
        return series
    }
}
