package dev.landarex.core.licence

/** What a call to the server came back with. */
sealed interface ServerAnswer {
  /** A new token and the licence it carries. */
  data class Granted(
    val token: String,
    val licence: LicenceInfo,
  ) : ServerAnswer {
    /**
     * The token is left out, so only the plan is printed.
     */
    override fun toString(): String = "Granted(${licence.plan})"
  }

  /** A refusal the server made, with its HTTP status. */
  data class Refused(
    val error: ServerError,
    val status: Int,
  ) : ServerAnswer

  /** An HTTP status with no known server error. */
  data class Unexpected(
    val status: Int,
  ) : ServerAnswer
}
