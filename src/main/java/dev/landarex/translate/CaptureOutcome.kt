package dev.landarex.translate

import dev.landarex.core.translate.LabelSample

/**
 * How a capture went. [Sampled] maps each target to what it showed, or null when it showed nothing,
 * along with the per-target [Sampled.around] and [Sampled.beside] details. [Refused] carries the error
 * code the capture was refused with.
 */
internal sealed interface CaptureOutcome<out K> {
    /**
     * Targets missing from around or beside simply have no such detail; both maps default to
     * empty.
     */
    data class Sampled<K>(
        val samples: Map<K, LabelSample?>,
        val around: Map<K, Int?> = emptyMap(),
        val beside: Map<K, Boolean?> = emptyMap(),
    ) : CaptureOutcome<K>

    data class Refused<K>(val errorCode: Int) : CaptureOutcome<K>
}
