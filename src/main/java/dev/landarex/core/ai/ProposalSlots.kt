package dev.landarex.core.ai

import dev.landarex.core.safety.WindowSet
import dev.landarex.core.voice.WindowAmountWord

/**
 * All slots default to null, so a proposal may carry none of them.
 */
data class ProposalSlots(
  val number: Int? = null,
  val windows: WindowSet? = null,
  /** A percentage, used as the number when no number is given. */
  val percent: Int? = null,
  /** The "how open" word for a window command. */
  val amount: WindowAmountWord? = null,
)
