package dev.landarex.core.probe

import kotlin.math.abs

/**
 * The decision whether the service should pick itself back up after the unit
 * restarts, and a plain description of how boot resume has fared.
 */
object BootResume {

  /** Two boots within this window are treated as the same reboot. */
  const val SAME_BOOT_TOLERANCE_MS = 60_000L

  /** Whether the unit has booted again since the last boot the probe recorded. */
  fun rebootedSinceLastSeen(state: BootResumeState): Boolean {
    // With no boot recorded yet, there is nothing to compare, so no reboot is reported.
    val known = state.lastKnownBootAtMillis ?: return false
    return !isSameBoot(known, state.currentBootAtMillis)
  }

  /**
   * Whether the unit restarted but the boot receiver has not fired since the
   * current boot (or has never fired at all).
   */
  fun receiverMissedThisBoot(state: BootResumeState): Boolean {
    if (!rebootedSinceLastSeen(state)) return false
    // A receiver that has never fired counts as missed once a reboot is seen.
    val lastFired = state.lastReceiverAtMillis ?: return true
    // A firing before the current boot belongs to an earlier boot.
    return lastFired < state.currentBootAtMillis
  }

  /** Should the service pick itself back up now? Only while a measurement is in progress. */
  fun shouldResume(state: BootResumeState): Boolean = state.measurementInProgress

  /** A human line stating plainly whether an unattended boot will resume. */
  fun describe(state: BootResumeState): String = when {
    // A past firing counts only when the receiver has not missed the current boot.
    state.receiverFiredCount > 0 && !receiverMissedThisBoot(state) ->
      "Boot resume works on this unit: the probe has restarted itself " +
        "${state.receiverFiredCount} time(s) after a power-on."
    receiverMissedThisBoot(state) ->
      "BOOT RESUME DID NOT WORK. The unit has restarted since the probe last ran, and the " +
        "boot broadcast never reached it -- most likely blocked by the car's own app " +
        "management. Nothing will resume by itself here: open the app and press Start after " +
        "each restart."
    state.measurementInProgress ->
      "A measurement is in progress and will resume by itself if the unit restarts -- if the " +
        "car allows the boot broadcast through, which is not certain on this firmware."
    else ->
      "No measurement is in progress, so nothing will start on boot."
  }

  /**
   * Order does not matter; boots 59,999 ms apart count as one, 60,000 ms apart as two.
   */
  fun isSameBoot(firstMillis: Long, secondMillis: Long): Boolean =
    abs(firstMillis - secondMillis) < SAME_BOOT_TOLERANCE_MS
}
