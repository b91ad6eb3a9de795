package dev.landarex.core.voice

/**
 * One grammar-mode recognition result. The recognized text is left out of
 * [toString].
 */
class HeardWord(val text: String, val confidence: Double) {
    /**
     * Printing or logging a HeardWord shows only the confidence, never the recognized text.
     */
    override fun toString(): String = "HeardWord(confidence=$confidence)"
}
