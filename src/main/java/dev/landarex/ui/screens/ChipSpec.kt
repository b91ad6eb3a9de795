package dev.landarex.ui.screens

import dev.landarex.core.present.VerdictTone
import dev.landarex.core.text.Say

/**
 * A chip: the [headline], the [detail] line beneath it, and the verdict [tone]
 * that drives its color.
 */
internal class ChipSpec(val headline: Say, val detail: Say, val tone: VerdictTone)
