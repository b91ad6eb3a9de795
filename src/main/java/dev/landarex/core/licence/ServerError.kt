package dev.landarex.core.licence

/** An error word the server sends with a refusal. */
enum class ServerError(
    val wire: String,
) {
  INVALID_KEY("invalid_key"),
  INVALID_VIN("invalid_vin"),
  REVOKED("revoked"),
  EXPIRED("expired"),
  BOUND_TO_OTHER_CAR("bound_to_other_car"),
  MOVED("moved"),
  INVALID_TOKEN("invalid_token"),
  RATE_LIMITED("rate_limited"),
  ;

  /** The verdict this error gives, or null when it gives none. */
  val verdict: ServerVerdict?
    get() =
      when (this) {
        // The when has no else, so a new entry will not compile until it is mapped here.
        REVOKED -> ServerVerdict.REVOKED
        EXPIRED -> ServerVerdict.EXPIRED
        BOUND_TO_OTHER_CAR -> ServerVerdict.BOUND_TO_OTHER_CAR
        MOVED -> ServerVerdict.MOVED
        INVALID_TOKEN -> ServerVerdict.TOKEN_REJECTED
        // These three errors give no verdict.
        INVALID_KEY -> null
        INVALID_VIN, RATE_LIMITED -> null
      }

  /**
   * Matching is exact and case-sensitive, so "Revoked" gives null.
   */
  companion object {
    /** Parses the wire word of an error, null for one the client does not know. */
    fun ofWire(word: String): ServerError? = entries.firstOrNull { it.wire == word }
  }
}
