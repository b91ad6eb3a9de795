/*
 * Holds a window set with an optional amount word, which defaults to null.
 */
package dev.landarex.core.voice

import dev.landarex.core.safety.WindowSet

data class WindowSlot(
    val set: WindowSet,
    val amount: WindowAmountWord? = null,
)
