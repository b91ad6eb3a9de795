package dev.landarex.core.ai

interface Brain {
    val id: String

    val rulesVersion: String

    /**
     * Suspend call: the result is a BrainReply.
     */
    suspend fun next(request: BrainRequest): BrainReply
}
