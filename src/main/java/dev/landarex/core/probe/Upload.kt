/*
 * Collects the receiver's upload endpoint paths, batching and backoff limits, and helpers that
 * build URLs, the bearer header value and a response category from an HTTP status.
 */
package dev.landarex.core.probe

import dev.landarex.core.net.ServerUrls

object Upload {
    /**
     * Declared as a getter, so it is recomputed on every read.
     */
    val DEFAULT_BASE: String get() = ServerUrls.of("receiver", "https://api.receiver.example") + "/api/v1/probe"
    const val HEARTBEATS_PATH = "/heartbeats"
    const val STATUS_PATH = "/status/"
    const val AUTH_HEADER = "Authorization"

    const val UNAUTHORIZED = 401
    const val FORBIDDEN = 403

    /** Most samples sent in a single POST. */
    const val MAX_BATCH = 500

    /** Most samples kept in the local backlog. */
    const val MAX_BACKLOG = 5000

    const val MIN_ATTEMPT_INTERVAL_MS = 30L * 1000L

    const val MAX_ATTEMPT_INTERVAL_MS = 30L * 60L * 1000L

    const val MAX_CONSECUTIVE_FAILURES = 20

    /**
     * Trailing slashes are trimmed first, so a base ending in "/probe/" still yields
     * ".../probe/heartbeats".
     */
    fun heartbeatsUrl(base: String): String = base.trimEnd('/') + HEARTBEATS_PATH

    /** The install id is appended as is, without percent-encoding. */
    fun statusUrl(base: String, installId: String): String =
        base.trimEnd('/') + STATUS_PATH + installId

    fun bearer(token: String): String = "Bearer $token"

    /**
     * Any other status, such as 404 or 500, is treated as TRANSPORT_FAILURE.
     */
    fun classify(status: Int): UploadResponse = when (status) {
        in 200..299 -> UploadResponse.ACCEPTED
        UNAUTHORIZED -> UploadResponse.UNAUTHORIZED
        FORBIDDEN -> UploadResponse.FORBIDDEN
        else -> UploadResponse.TRANSPORT_FAILURE
    }
}
