/*
 * Holds a read-only snapshot of the app's update state and renders it as a plain-text diagnostic
 * report. render writes the lines in a fixed order: installed version, last check and trigger,
 * feed verdict through describe, download verification, optional problem and waiting-file lines,
 * install status, then the unknown-apps setting. Absent values print as "-" or "never", or drop
 * their line entirely.
 */
package dev.landarex.core.update

import java.time.Instant
import java.util.Locale

/**
 * Diagnostic summary of the update check: versions and verdicts only.
 */
internal data class UpdateDump(
    val installedVersionName: String,
    val installedVersionCode: Long,
    val lastCheckMillis: Long?,
    val lastTrigger: CheckTrigger?,
    val verdict: FeedVerdict?,
    val lastVerification: Verification?,
    val lastDownloadProblem: String?,
    val lastInstallStatus: Int?,
    val lastInstallMessage: String?,
    /** Whether installing unknown apps is allowed. */
    val canInstallPackages: Boolean,
    /** A verified package already sitting on disk and not yet installed. */
    val readyVersionCode: Long?,
) {
    fun render(): String = buildString {
        appendLine("== App updates (spec 19) ==")
        appendLine("installed: $installedVersionName ($installedVersionCode)")
        // Epoch millis print as an ISO-8601 instant; the trigger's name is lowercased with
        // underscores turned to spaces.
        appendLine("last check: ${lastCheckMillis?.let { Instant.ofEpochMilli(it).toString() } ?: "never"}" +
            (lastTrigger?.let { " (${it.name.lowercase().replace('_', ' ')})" } ?: ""))
        appendLine("result: ${verdict?.let { describe(it) } ?: "-"}")
        appendLine(
            "last download check: " + when (lastVerification) {
                null -> "-"
                Verification.Verified -> "verified"
                is Verification.Refused ->
                    "refused (${lastVerification.why.name.lowercase()})"
            },
        )
        // These two lines appear only when their value is non-null, so the report's length varies.
        lastDownloadProblem?.let { appendLine("last download did not finish: $it") }
        readyVersionCode?.let { appendLine("verified file waiting for install: $it") }
        // The raw status code, followed by the name of its outcome.
        append("last install status: ")
        if (lastInstallStatus == null) {
            append("-")
        } else {
            // A null outcome for a known status is shown as "pending user action".
            val result = UpdateInstall.outcome(lastInstallStatus)
            append("$lastInstallStatus (${result?.name?.lowercase() ?: "pending user action"})")
            // The system's own message, capped in length.
            lastInstallMessage?.takeIf { it.isNotBlank() }?.let {
                append(": ")
                // Longer messages keep only their first MAX_MESSAGE characters; blank ones are
                // dropped along with the colon.
                append(it.take(MAX_MESSAGE))
            }
        }
        // Ends the install line, which was built with append rather than appendLine.
        appendLine()
        appendLine("installing unknown apps allowed: $canInstallPackages")
    }

    /**
     * The when is exhaustive, so any new FeedVerdict kind needs its own phrase here.
     */
    private fun describe(verdict: FeedVerdict): String = when (verdict) {
        is FeedVerdict.Offer ->
            "offered ${verdict.release.name ?: "-"} " +
                "(${verdict.release.versionCode}, ${verdict.release.size} bytes)"

        is FeedVerdict.UpToDate -> "up to date (feed ${verdict.feedVersionCode})"
        is FeedVerdict.CannotTell ->
            "nothing offered: ${verdict.problem.name.lowercase().replace('_', ' ')}"

        FeedVerdict.NothingPublished -> "nothing published (404)"
        is FeedVerdict.NeedsLicence -> "needs a valid licence (${verdict.status})"
        is FeedVerdict.CouldNotCheck ->
            "could not check (${verdict.status?.let { "http $it" } ?: "no answer"})"
    }

    private companion object {
        /** Longest install message kept in the summary. */
        const val MAX_MESSAGE = 200
    }
}
