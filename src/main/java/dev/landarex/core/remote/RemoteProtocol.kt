package dev.landarex.core.remote

import dev.landarex.core.licence.Json
import dev.landarex.core.licence.long
import dev.landarex.core.licence.string

object RemoteProtocol {

    const val POLL_PATH = "/api/v1/car/commands/poll"

    /** Longest back-off honoured from a Retry-After header. */
    private const val MAX_RETRY_AFTER_SECONDS = 3600L

    /** Bearer authorization header value. */
    fun authorization(token: String): String = "Bearer $token"

    // ── Poll request ────────────────────────────────────────────────────────────
    fun classifyPoll(
        status: Int?,
        body: String?,
        retryAfter: String?,
    ): PollOutcome = when (status) {
        // A null status means no response arrived at all, so there is no HTTP code to report.
        null -> PollOutcome.Failed(null)
        200 -> parsePoll(body)
        204 -> PollOutcome.Nothing
        // The error text is read only when the body parses as a JSON object; any other body gives
        // a null reason.
        401, 403 -> PollOutcome.TokenRefused(status, body?.let { Json.parseObject(it)?.string("error") })
        // For example, "120" gives 120, "7200" is capped to 3600, and "-5" or a date string gives
        // null.
        429 -> PollOutcome.RateLimited(retryAfterSeconds(retryAfter))
        else -> PollOutcome.Failed(status)
    }

    /**
     * Reads a Retry-After header as whole seconds, clamped to the allowed range.
     * Negative or non-numeric values give null.
     */
    private fun retryAfterSeconds(header: String?): Long? =
        header?.trim()?.toLongOrNull()?.takeIf { it >= 0 }?.coerceAtMost(MAX_RETRY_AFTER_SECONDS)

    fun parsePoll(body: String?): PollOutcome {
        val root = body?.let { Json.parseObject(it) } ?: return PollOutcome.Malformed
        // A missing or null command means nothing is queued.
        if (!root.containsKey("command")) return PollOutcome.Nothing
        // A key that is present with a JSON null value also means nothing is queued.
        val node = root["command"] ?: return PollOutcome.Nothing
        @Suppress("UNCHECKED_CAST")
        val command = commandFrom(node as? Map<String, Any?> ?: return PollOutcome.Malformed)
            ?: return PollOutcome.Malformed
        return PollOutcome.Command(command)
    }

    fun commandFrom(node: Map<String, Any?>): RemoteCommand? {
        // The id is later placed into resultPath, so it must match ID: 1 to 128 characters from a
        // fixed set.
        val id = node.string("id")?.takeIf { it.isNotEmpty() && isValidId(it) } ?: return null
        val type = node.string("type") ?: return null
        @Suppress("UNCHECKED_CAST")
        val params = node["params"] as? Map<String, Any?> ?: emptyMap()
        // expiresAt arrives in seconds; the rest of the app counts milliseconds.
        val expiresAt = node.long("expiresAt")?.let { it.toLong() * 1000 }
        return RemoteCommand(id, type, params, expiresAt)
    }

    // ── Result post ─────────────────────────────────────────────────────────────
    fun resultPath(commandId: String): String = "/api/v1/car/commands/$commandId/result"

    /**
     * Only 200 and 202 count as accepted; a null status (no response) is false.
     */
    fun resultAccepted(status: Int?): Boolean = status == 200 || status == 202

    private val ID = Regex("^[A-Za-z0-9_.:-]{1,128}$")
    fun isValidId(id: String): Boolean = ID.matches(id)
}
