package dev.landarex.core.ai

import dev.landarex.core.voice.NumberSlot
import dev.landarex.core.voice.ParsedCommand
import dev.landarex.core.voice.VoiceIntent
import dev.landarex.core.voice.WindowSlot

/**
 * The structured payload a model proposes: an [intent] plus optional [slots].
 */
data class Proposal(
  val intent: VoiceIntent,
  val slots: ProposalSlots = ProposalSlots(),
  /**
   * The model's trust in this reading, when it reports one. Null is "the model reported none".
   */
  val trust: Double? = null,
) {
  /** Lift into a [ParsedCommand]; the number slot falls back to the percent. */
  fun toParsedCommand(): ParsedCommand = ParsedCommand(
    intent = intent,
    number = (slots.number ?: slots.percent)?.let { NumberSlot(it) },
    windows = slots.windows?.let { WindowSlot(set = it, amount = slots.amount) },
    score = 1.0,
  )
}
