package dev.landarex.assistant

/** What one sentence in a setup conversation meant. */
sealed interface ProfileHearing {
  /** The driver gave an answer, as heard. */
  data class Value(val raw: String) : ProfileHearing

  /** The driver chose not to answer. */
  data object Skip : ProfileHearing

  /** The sentence could not be understood. */
  data object NotUnderstood : ProfileHearing
}
