package dev.landarex.core.hearing

/**
 * Greedy RNN-T decoding, expressed as a join-only walk over a [RnntJoint]
 * supplied by the backend.
 */
object RnntGreedy {

    /**
     * Symbols one encoder frame may emit before the walk moves on to the
     * next frame.
     */
    internal const val MAX_TOKENS_PER_STEP = 10

    /**
     * Decodes [steps] encoder frames, stopping early once [expired] reports
     * true. By default the walk never expires.
     */
    fun decode(
        steps: Int,
        blank: Int,
        joint: RnntJoint,
        expired: () -> Boolean = { false },
    ): IntArray {
        val kept = ArrayList<Int>()
        // Before any symbol is kept, the joint is queried with the blank as the previous token.
        var last = blank
        var step = 0
        var tokensThisFrame = 0
        // A blank, or the per-frame cap, advances to the next frame.
        while (step < steps && !expired()) {
            val token = joint.best(step, last)
            if (token == blank) {
                step += 1
                tokensThisFrame = 0
            } else {
                // keep() runs once for each kept symbol, before the next best() call.
                joint.keep()
                kept.add(token)
                last = token
                tokensThisFrame += 1
                // The cap bounds the output at steps × 10 ids, e.g. 50 frames yield at most 500.
                if (tokensThisFrame == MAX_TOKENS_PER_STEP) {
                    step += 1
                    tokensThisFrame = 0
                }
            }
        }
        // An expired walk returns the ids kept so far.
        return kept.toIntArray()
    }
}
