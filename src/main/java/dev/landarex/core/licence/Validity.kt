package dev.landarex.core.licence

/** Whether a licence unlocks anything, and what stands behind that answer. */
sealed interface Validity {
  /** No licence is on the device. */
  data object Unactivated : Validity

  /** The licence holds, with its claims. */
  data class Valid(
    val claims: LicenceClaims,
  ) : Validity

  /** The licence needs a check at the server; [claims] are those of the current token. */
  data class NeedsOnlineCheck(
    val reason: OnlineCheckReason,
    val claims: LicenceClaims,
  ) : Validity

  /** The licence cannot be relied upon, for [reason]. */
  data class Invalid(
    val reason: InvalidReason,
  ) : Validity

  /**
   * Only Valid counts, even though NeedsOnlineCheck also carries claims.
   */
  val isValid: Boolean
    get() = this is Valid

  /**
   * Both Valid and NeedsOnlineCheck yield claims, while Unactivated and Invalid give null.
   */
  val claimsOrNull: LicenceClaims?
    get() =
        when (this) {
          is Valid -> claims
          is NeedsOnlineCheck -> claims
          else -> null
        }
}
