package dev.landarex.core.probe

/** Inputs to the boot-resume decision. */
data class BootResumeState(
  val measurementInProgress: Boolean,
  val receiverFiredCount: Int,
  val lastReceiverAtMillis: Long?,
  val lastKnownBootAtMillis: Long?,
  val currentBootAtMillis: Long,
)
