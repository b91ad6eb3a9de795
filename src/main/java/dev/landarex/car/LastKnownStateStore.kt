package dev.landarex.car

import android.content.Context
import android.content.SharedPreferences

import dev.landarex.core.poll.VehicleSnapshot

/**
 * Best-effort write of the most recent snapshot to its own SharedPreferences
 * file. Failures here are logged and otherwise ignored.
 */
internal class LastKnownStateStore(context: Context) {
  private val prefs: SharedPreferences =
    context.getSharedPreferences("landarex.lastknown", Context.MODE_PRIVATE)

  /**
   * These cached values live only in this instance and are not reloaded from the file.
   */
  private var lastWriteAtMillis: Long = 0L
  private var lastSoc: Double? = null
  private var lastOdometer: Double? = null

  /**
   * Persist a snapshot unless its odometer and SoC match the last write and the
   * heartbeat interval has not yet passed. Missing values are stored as -1.
   */
  fun maybeStore(snapshot: VehicleSnapshot) {
    val producedAt = snapshot.producedAtMillis
    val newOdometer = snapshot.odometerKm
    val newSoc = snapshot.soc
    // A write is skipped only when all three conditions hold. For example, with the last write at
    // 0 and the same values, 59_999 is skipped and 60_000 writes.
    val identicalToLast = newOdometer == lastOdometer
      && newSoc == lastSoc
      && producedAt - lastWriteAtMillis < HEARTBEAT_MS
    if (identicalToLast) return // no-change rate limit

    // The cache is updated before the write, so a write that throws still counts for the rate
    // limit.
    lastWriteAtMillis = producedAt
    lastOdometer = newOdometer
    lastSoc = newSoc

    try {
      prefs.edit()
        .putLong("at", producedAt)
        .putFloat("soc", (newSoc ?: -1.0).toFloat())
        .putFloat("odometer", (newOdometer ?: -1.0).toFloat())
        .putFloat("lifetimeEnergy", (snapshot["lifetimeEnergyKwh"] ?: -1.0).toFloat())
        .putInt("powerState", snapshot.powerState ?: -1)
        .apply()
    } catch (t: Throwable) {
      android.util.Log.w("LastKnownState", "could not persist", t)
    }
  }

  private companion object {
    /** Force a write roughly once a minute even if nothing has changed. */
    const val HEARTBEAT_MS = 60_000L
  }
}
