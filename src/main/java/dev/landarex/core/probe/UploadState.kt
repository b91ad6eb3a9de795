package dev.landarex.core.probe

/**
 * What the Home screen says about uploading, as a value rather than as text.
 *
 * [describe] and [serverSentence] take the current time as an input, so the wording can be
 * tested without a clock.
 */
data class UploadState(
    val enabled: Boolean,
    val endpoint: String?,
    val installId: String?,
    /** Captured samples not yet accepted by the server. */
    val backlog: Int,
    /** When the server last accepted an upload. */
    val lastSuccessAtMillis: Long?,
    /** What the last failed attempt returned, if anything. */
    val lastFailure: String?,
    /** How many attempts in a row have failed. */
    val consecutiveFailures: Int,
    /** When the server last heard from this install, or null if not known. */
    val serverLastSeenMillis: Long?,
    /** Whether there is any token to send. */
    val tokenPresent: Boolean = false,
    /** How the stored token is shown. */
    val tokenHint: String = TokenHint.of(null),
    /**
     * The server rejected the token. Nothing further is sent until the token changes.
     */
    val tokenRejected: Boolean = false,
) {
    /**
     * Negative spans from clock skew read as zero. For example, 45_000 gives "45 seconds", 90_000
     * gives "1 minutes", and 7_500_000 gives "2 hours 5 minutes".
     */
    private fun ago(millis: Long): String {
        val m = millis.coerceAtLeast(0) / 60_000
        return when {
            m < 1 -> "${millis.coerceAtLeast(0) / 1_000} seconds"
            m < 120 -> "$m minutes"
            else -> "${m / 60} hours ${m % 60} minutes"
        }
    }

    /**
     * The sentence describing the upload state.
     */
    fun describe(nowMillis: Long): String {
        // The early returns give exactly one sentence. The first match wins in this order:
        // disabled, no token, rejected token, unusable install id.
        if (!enabled) return "Off. Nothing leaves the car. Turn it on and the heartbeat is also " +
            "sent to your own server, which is the only way to learn WHEN the unit stopped -- a " +
            "log written by this app cannot record its own death."
        // A missing token is reported before a rejected one.
        if (!tokenPresent) return "On, but NO TOKEN has been pasted in, so nothing is being sent. " +
            "Generate one in the admin panel and paste it below. Posting without one would only " +
            "collect refusals."
        // The backlog count is shown so it is clear the waiting samples survive the rejection.
        if (tokenRejected) return "STOPPED: the server rejected the token. Check it in the admin " +
            "panel and paste it again -- nothing further is sent until the token changes, and the " +
            "${backlog} sample(s) waiting are kept, not discarded."
        if (!InstallId.isAcceptable(installId)) return "On, but no install id has been generated " +
            "yet. Nothing is sent without one."

        // A null time means no success has been recorded, not that the last attempt failed.
        val lastOk = lastSuccessAtMillis?.let { "Last upload accepted ${ago(nowMillis - it)} ago." }
            ?: "Nothing has been accepted by the server yet."

        val pending = if (backlog == 0) "Nothing waiting." else "$backlog sample(s) waiting to be sent."

        // The threshold of 20 matches the give-up limit in UploadPlan.shouldAttempt. It is tested
        // first so that it wins over the plain failure count.
        val trouble = when {
            consecutiveFailures >= 20 -> " Given up for now after " +
                "$consecutiveFailures failures in a row; opening this app tries again."
            consecutiveFailures > 0 -> " $consecutiveFailures failure(s) in a row" +
                (lastFailure?.let { ", last one: $it" }.orEmpty()) + "."
            else -> ""
        }
        // trouble carries its own leading space, and is empty when there are no failures.
        return "$lastOk $pending$trouble"
    }

    /** How long ago the server last heard from this unit, or null if that is not known. */
    fun serverSentence(nowMillis: Long): String? {
        // A null here means the whole server sentence is omitted.
        val seen = serverLastSeenMillis ?: return null
        return "The server last heard from this unit ${ago(nowMillis - seen)} ago. That is " +
            "measured by a clock that keeps running while the unit sleeps and while this app is " +
            "dead, so it dates the unit's last moment of being awake and online -- which the " +
            "local log can never do for its own last line."
    }

    /** Where to ask for this install's status, or null without an endpoint or a valid id. */
    fun statusUrl(): String? {
        val ep = endpoint ?: return null
        val id = installId ?: return null
        // The id is validated before it goes into a URL, the same way the upload gate checks it.
        if (!InstallId.isAcceptable(id)) return null
        return Upload.statusUrl(ep, id)
    }
}
