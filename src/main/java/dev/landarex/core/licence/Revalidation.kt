package dev.landarex.core.licence

import kotlin.math.max

/**
 * The revalidation schedule, as pure functions of the moments it acts on.
 *
 * Time is passed in rather than read from the clock.
 */
object Revalidation {
  /** The interval between two scheduled checks. */
  const val INTERVAL_SECONDS = 3600L * 12

  /** The least spacing between two checks in the foreground. */
  const val FOREGROUND_SECONDS = 60L

  /** The wait after an attempt before the next one. */
  const val RETRY_SECONDS = 60L * 15

  /** When the licence next needs a check, or null when it needs none. */
  fun dueAt(
      validity: Validity,
      lastCheck: Long?,
      lastAttempt: Long?,
      usesServer: Boolean = false,
  ): Long? {
    if (validity == Validity.Unactivated) return null
    val scheduled =
        if (usesServer) {
          // With a server, the schedule is always due, and only the retry wait below can push it
          // later.
          Long.MIN_VALUE
        } else {
          when (validity) {
            is Validity.Valid -> max(validity.claims.issuedAt, lastCheck ?: Long.MIN_VALUE) + INTERVAL_SECONDS
            is Validity.NeedsOnlineCheck -> Long.MIN_VALUE
            else -> return null
          }
        }
    // The later bound wins. For example, an attempt at 48000 moves 48200 to 48900.
    return max(scheduled, lastAttempt?.plus(RETRY_SECONDS) ?: Long.MIN_VALUE)
  }

  /** Whether a check is due at [now]. */
  fun isDue(
      validity: Validity,
      lastCheck: Long?,
      lastAttempt: Long?,
      now: Long,
      usesServer: Boolean = false,
  ): Boolean {
    val due = dueAt(validity, lastCheck, lastAttempt, usesServer) ?: return false
    return now >= due
  }

  /**
   * Whether a check is due at process start.
   *
   * An attempt less than [RETRY_SECONDS] before [now] holds the check back.
   */
  fun isDueAtProcessStart(
      validity: Validity,
      usesServer: Boolean,
      lastAttempt: Long?,
      now: Long,
  ): Boolean {
    if (validity == Validity.Unactivated) return false
    if (!usesServer) return false
    // An attempt recorded after now does not hold the check back.
    return lastAttempt == null || !(lastAttempt <= now && now < lastAttempt + RETRY_SECONDS)
  }

  /**
   * Whether a check is due in the foreground: none was made yet, the last one lies after [now], or
   * it is more than [FOREGROUND_SECONDS] old.
   */
  fun isDueOnForeground(
      validity: Validity,
      lastCheck: Long?,
      now: Long,
  ): Boolean {
    if (validity == Validity.Unactivated) return false
    if (lastCheck == null) return true
    // A last check later than now makes the check due at once.
    return now < lastCheck || now - lastCheck > FOREGROUND_SECONDS
  }
}
