package dev.landarex.core.ai

/** One stage of building the profile. */
sealed interface ProfileStage {
  /** The intro before the first question. */
  data object Intro : ProfileStage
  /** Asking [field]. */
  data class Question(val field: ProfileField) : ProfileStage
  /** All questions have been answered. */
  data object Done : ProfileStage
  /** A terminal stage. */
  data object Ended : ProfileStage
}
