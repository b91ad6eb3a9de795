/*
 * Builds upload JSON by hand with string builders, escaping text through quote. It also scans
 * receiver response bodies with regexes for a last-seen time or an acknowledged sequence number.
 * encode writes the batch envelope and hands each sample to encodeSample, and both rely on quote
 * for every string value.
 */
package dev.landarex.core.probe

/**
 * Nested JSON for [Upload.heartbeatsUrl] uploads, plus lookups of single numeric values in
 * receiver responses.
 */
object UploadCodec {

    /**
     * Samples are written in list order with commas only between them, so an empty list gives
     * "samples":[].
     */
    fun encode(batch: UploadBatch): String = buildString {
        append('{')
        field("installId", batch.installId); append(',')
        field("appVersion", batch.appVersion); append(',')
        append("\"device\":{")
        field("fingerprint", batch.device.fingerprint); append(',')
        field("model", batch.device.model); append(',')
        append("\"androidSdk\":").append(batch.device.androidSdk)
        append("},\"samples\":[")
        batch.samples.forEachIndexed { i, s ->
            if (i > 0) append(',')
            append(encodeSample(s))
        }
        append("]}")
    }

    fun encodeSample(s: HeartbeatSample): String = buildString {
        // A missing seq is written as -1 rather than null, unlike the other optional fields.
        append("{\"seq\":").append(s.seq ?: -1L)
        append(",\"wallMs\":").append(s.wallMillis)
        append(",\"uptimeSeconds\":").append(s.uptimeSeconds)
        append(",\"elapsedMs\":").append(s.elapsedRealtimeMillis)
        append(",\"screenOn\":").append(s.screenOn)
        // Null numeric or boolean fields become the bare token null, and present values are
        // appended unquoted.
        append(",\"battery\":").append(s.batteryPercent ?: "null")
        append(",\"transport\":").append(quote(s.transport.name))
        append(",\"cellularConnected\":").append(s.cellularConnected ?: "null")
        append(",\"signalLevel\":").append(s.signalLevel ?: "null")
        append(",\"validated\":").append(s.validated ?: "null")
        append(",\"sentry\":").append(quote(s.sentry.name))
        // wakeReason is derived from the whole sample by WakeReason.of rather than read from a
        // stored field.
        append(",\"wakeReason\":").append(quote(WakeReason.of(s).name))
        append(",\"alarmLatenessMs\":").append(s.alarmLatenessMillis ?: "null")
        append(",\"stopReason\":").append(quote(s.stopReason.name))
        append(",\"reachability\":").append(quote(s.reachability.name))
        append(",\"intervalMs\":").append(s.intervalMillis ?: "null")
        // Optional text fields are quoted only when present, so a null stays a JSON null and not
        // the string "null".
        append(",\"pushState\":").append(s.telematics.pushState?.let(::quote) ?: "null")
        append(",\"pushChanges\":").append(s.telematics.pushChanges ?: "null")
        append(",\"bootCount\":").append(s.telematics.bootCount ?: "null")
        append(",\"cloudRebootNum\":").append(s.telematics.cloudRebootNum?.let(::quote) ?: "null")
        append(",\"cloudRebootReason\":").append(s.telematics.cloudRebootReason?.let(::quote) ?: "null")
        append(",\"cloudAppRegStatus\":").append(s.telematics.cloudAppRegStatus?.let(::quote) ?: "null")
        append(",\"initServices\":").append(quote(s.telematics.services.encode()))
        append('}')
    }

    /**
     * Returns the value of the first known last-seen key in [body] whose value has at least six
     * digits, matched case-insensitively; null when none is found.
     */
    fun lastSeenMillis(body: String?): Long? {
        if (body.isNullOrBlank()) return null
        for (key in listOf(
            "lastSeenMs", "lastSeenMillis", "lastSeenAt", "lastHeartbeatMs", "lastHeartbeatAt",
            "lastSeen",
            "lastWallMs",
        )) {
            // At least six digits are required, so a short value like "lastSeen": 42 is skipped
            // and the next key is tried. Keys are tried in list order, and the first match wins.
            val number = Regex("\"$key\"\\s*:\\s*(-?\\d{6,})", RegexOption.IGNORE_CASE).find(body)
                ?.groupValues?.getOrNull(1)?.toLongOrNull()
            if (number != null) return number
        }
        return null
    }

    /**
     * Returns the acknowledged sequence number under the first known key found in [body],
     * matched case-insensitively; null when none is found.
     */
    fun acknowledgedThrough(body: String?): Long? {
        if (body.isNullOrBlank()) return null
        for (key in listOf("ackSeq", "acknowledgedSeq", "lastSeq", "throughSeq")) {
            // Unlike lastSeenMillis, any digit count matches, including negatives such as -1.
            // Digits too long for a Long make toLongOrNull return null, and the next key is tried.
            val number = Regex("\"$key\"\\s*:\\s*(-?\\d+)", RegexOption.IGNORE_CASE)
                .find(body)?.groupValues?.getOrNull(1)?.toLongOrNull()
            if (number != null) return number
        }
        return null
    }

    private fun StringBuilder.field(name: String, value: String) {
        append(quote(name)).append(':').append(quote(value))
    }

    fun quote(value: String): String = buildString {
        append('"')
        for (c in value) when (c) {
            '\\' -> append("\\\\")
            '"' -> append("\\\"")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\t' -> append("\\t")
            '\b' -> append("\\b")
            '\u000C' -> append("\\f")
            else -> if (c.code < 0x20) append("\\u").append(c.code.toString(16).padStart(4, '0')) else append(c)
        }
        append('"')
    }
}
