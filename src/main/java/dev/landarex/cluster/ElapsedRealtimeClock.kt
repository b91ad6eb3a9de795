/*
 * Monotonic milliseconds since boot, including deep sleep, exposed as a plain function.
 */
package dev.landarex.cluster

import android.os.SystemClock

/** Reads [SystemClock.elapsedRealtime]. */
object ElapsedRealtimeClock : () -> Long {
  override operator fun invoke(): Long = SystemClock.elapsedRealtime()
}
