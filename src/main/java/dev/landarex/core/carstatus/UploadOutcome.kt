package dev.landarex.core.carstatus

/**
 * The outcome of an upload, reduced to what the sync layer needs to decide
 * what to do next.
 */
sealed interface UploadOutcome {

    /**
     * The payload was recorded.
     *
     * The counters are nullable because the server may not report them; the
     * client must not invent zeros that would look like a real count.
     */
    data class Accepted(val accepted: Long?, val duplicates: Long?, val receivedAtSeconds: Long?) :
        UploadOutcome

    /**
     * Permanently unprocessable: re-sending the same bytes would fail the same
     * way. Unlike `Accepted` there are no counters.
     */
    data object Malformed : UploadOutcome

    /**
     * Throttled, carrying the suggested wait ([retryAfterSeconds] is `null` when
     * the server named none).
     */
    data class RateLimited(val retryAfterSeconds: Long?) : UploadOutcome

    /**
     * The token itself was refused. [error] is the server's error code, or
     * `null` when none was given.
     */
    data class TokenRefused(val status: Int, val error: String?) : UploadOutcome

    /**
     * The request could not produce a usable response. [status] is the HTTP code
     * that was not success, or `null` when no response ever arrived.
     */
    data class Failed(val status: Int?) : UploadOutcome
}
