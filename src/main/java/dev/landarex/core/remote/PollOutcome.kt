package dev.landarex.core.remote

/**
 * What one poll returned.
 */
sealed interface PollOutcome {
    /** A command to carry out. */
    data class Command(val command: RemoteCommand) : PollOutcome
    /** The server answered, and there is nothing waiting. */
    data object Nothing : PollOutcome
    /** Too soon. Kept distinct from Failed, because "back off" and "it broke" want
     *  different answers. */
    data class RateLimited(val retryAfterSeconds: Long?) : PollOutcome
    /**
     * The server did not accept our token -- not a network fault, so kept separate
     * from Failed.
     */
    data class TokenRefused(val status: Int, val error: String?) : PollOutcome
    /** Anything else that is not a signal. */
    data class Failed(val status: Int?) : PollOutcome
    /** Answered, with something we could not read. */
    data object Malformed : PollOutcome
}
