package dev.landarex.core.present

import dev.landarex.core.derived.TimeToTarget
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/** Says whether a charge-time estimate was mostly learned or assumed, and why. */
object ChargeTimePresentation {
  fun provenance(estimate: TimeToTarget): Say {
    val why = estimate.why
    // The same reason goes with either wording; only mostlyLearned picks between them.
    return if (estimate.mostlyLearned) say(Wording.CHARGE_TIME_LEARNED, why)
    else say(Wording.CHARGE_TIME_ASSUMED, why)
  }
}
