package dev.landarex.core.carstatus

import dev.landarex.core.licence.Json
import dev.landarex.core.licence.long
import dev.landarex.core.licence.string

/**
 * Wire format of the car-status upload: the request body, the `Authorization`
 * header and the classification of the server's reply.
 *
 * Every `Long` of a record is written by [CarStatusRecord.toJson] as a bare JSON number.
 */
object CarStatusProtocol {

    const val PATH = "/api/v1/car/status"

    /**
     * Largest request body [fit] lets through. [fit] halves the batch until it fits.
     */
    const val MAX_BODY_BYTES = 64 * 1024

    /**
     * Upper bound on the wait taken from a `Retry-After` header.
     */
    const val MAX_RETRY_AFTER_SECONDS = 3_600L

    /**
     * health is appended as-is, so it must already be JSON text. Null leaves the key out entirely.
     */
    fun body(appVersion: String, records: List<CarStatusRecord>, health: String? = null): String =
        buildString {
            append("""{"appVersion":""").append(Json.quote(appVersion))
            append(""","records":[""")
            records.forEachIndexed { i, r -> if (i > 0) append(','); append(r.toJson()) }
            append(']')
            if (health != null) append(""","health":""").append(health)
            append('}')
        }

    /**
     * The `Authorization` header value for [token].
     */
    fun authorization(token: String): String = "Bearer $token"

    /**
     * A null status means no HTTP response arrived. A missing or unparsable body leaves the
     * Accepted counts and the refusal error as null.
     */
    fun classify(status: Int?, body: String?, retryAfter: String?): UploadOutcome {
        if (status == null) return UploadOutcome.Failed(null)
        val json = body?.let(Json::parseObject)
        return when (status) {
            202 -> UploadOutcome.Accepted(
                json?.long("accepted"),
                json?.long("duplicates"),
                json?.long("receivedAt"),
            )
            400 -> UploadOutcome.Malformed
            401, 403 -> UploadOutcome.TokenRefused(status, json?.string("error"))
            429 -> UploadOutcome.RateLimited(retryAfterSeconds(retryAfter))
            else -> UploadOutcome.Failed(status)
        }
    }

    /**
     * Takes at most one batch and halves it until its body fits [MAX_BODY_BYTES],
     * never going below one record.
     */
    fun fit(appVersion: String, records: List<CarStatusRecord>): List<CarStatusRecord> {
        var remaining = records.take(CarStatusQueue.BATCH)
        // For example, 100 records that encode past 64 KiB are retried as 50, then 25, and so on.
        // A lone record is returned even if it is still too large.
        while (remaining.size > 1 &&
            body(appVersion, remaining).toByteArray().size > MAX_BODY_BYTES
        ) remaining = remaining.take(remaining.size / 2)
        return remaining
    }

    /**
     * The seconds form of `Retry-After`; negative or unparsable values give null,
     * larger ones are capped at [MAX_RETRY_AFTER_SECONDS].
     */
    fun retryAfterSeconds(header: String?): Long? {
        // Only the delta-seconds form parses. An HTTP-date form gives null.
        val seconds = header?.trim()?.toLongOrNull() ?: return null
        if (seconds < 0) return null
        return seconds.coerceAtMost(MAX_RETRY_AFTER_SECONDS)
    }
}
