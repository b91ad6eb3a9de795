package dev.landarex.platform

import android.content.Context
import android.content.pm.PackageManager
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import dev.landarex.adb.AdbClient
import dev.landarex.car.HelperSupervisor
import dev.landarex.core.gmscore.ExemptionPorts
import dev.landarex.core.gmscore.ExemptionTrigger
import dev.landarex.core.gmscore.GmsCoreExemptionDump
import dev.landarex.core.gmscore.GmsCoreExemptionKeeper
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps an eye on GmsCore's exemption from battery optimization, checking it whenever the adb
 * channel comes up and whenever the app comes to the foreground.
 *
 * Everything this does to the phone happens over the adb shell.
 */
class GmsCoreBatteryExemption(
  private val context: Context,
  private val adb: AdbClient,
  private val supervisor: HelperSupervisor,
  private val scope: CoroutineScope,
) {

  private val keeper = GmsCoreExemptionKeeper(AndroidPorts())

  /** Both triggers can fire together; checks run one at a time. */
  private val mutex = Mutex()

  private val started = AtomicBoolean(false)

  fun dump(): GmsCoreExemptionDump = keeper.dump()

  /** Checks again whenever the app is on screen, once [start] has run. */
  fun onForeground() {
    // Before start, foreground events do nothing.
    if (!started.get()) return
    scope.launch { check(ExemptionTrigger.FOREGROUND) }
  }

  /** Safe to call repeatedly. */
  fun start() {
    // Only the first call launches the collector, even when two calls race.
    if (!started.compareAndSet(false, true)) return
    scope.launch {
      // Values of zero or less are skipped; every later positive value runs a fresh check.
      supervisor.confirmedUpAt.filter { it > 0L }.collect { check(ExemptionTrigger.CHANNEL_READY) }
    }
  }

  /**
   * A foreground check and a channel-ready check arriving together wait their turn here instead of
   * running side by side.
   */
  private suspend fun check(trigger: ExemptionTrigger): Unit = mutex.withLock {
    try {
      keeper.check(trigger, SystemClock.elapsedRealtime(), System.currentTimeMillis())
    } catch (e: CancellationException) {
      throw e // must keep propagating, or the scope cannot be cancelled
    } catch (e: Exception) {
      // A failed check is recorded rather than taking down the app.
      Log.w(TAG, "the GmsCore battery exemption check stopped", e)
      keeper.problem(System.currentTimeMillis(), "${e.javaClass.simpleName}: ${e.message}")
    }
  }

  /**
   * Inner so the ports can reach context and adb.
   */
  inner class AndroidPorts : ExemptionPorts {
    /** Ready once adb is connected, or when the classic adb port answers. */
    override suspend fun channelReady(): Boolean =
      adb.isConnected() || adb.classicPortAnswers()

    override fun installed(packageName: String): Boolean = try {
      // The int-flags overload of getPackageInfo is deprecated on newer API levels.
      @Suppress("DEPRECATION")
      context.packageManager.getPackageInfo(packageName, 0)
      true
    } catch (e: PackageManager.NameNotFoundException) {
      false
    }

    override fun exempt(packageName: String): Boolean {
      // The IllegalStateException from error is caught in check and recorded as a problem.
      val possession = context.getSystemService(PowerManager::class.java)
        ?: error("no PowerManager")
      return possession.isIgnoringBatteryOptimizations(packageName)
    }

    /**
     * Every shell command is given COMMAND_TIMEOUT_MS, 5000 ms, as its timeout.
     */
    override suspend fun send(command: String) =
      adb.deliver(command, COMMAND_TIMEOUT_MS)
  }

  private companion object {
    const val TAG = "GmsCoreExemption"

    /** Timeout for a single shell command. */
    const val COMMAND_TIMEOUT_MS = 5_000L
  }
}
