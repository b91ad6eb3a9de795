/*
 * Gathers a snapshot of app, ADB, hidden-API, car setup, helper, fallback, catalogue, address
 * resolution, transport, push, write and recovery state as plain values, and renders it as a
 * plain-text report. render builds the whole report in one pass over a StringBuilder. It uses
 * renderKv for "label: value" lines and renderSection for blank-line-separated "== title =="
 * headers. Section order is fixed by render, and null values print as "-". The class holds only
 * immutable properties, so repeated render calls on one instance give the same text.
 */
package dev.landarex.core.diag

import dev.landarex.core.helper.HelperChannel
import dev.landarex.core.helper.HelperStartRecord
import dev.landarex.core.param.TableSource
import dev.landarex.core.poll.TransportVerdict
import dev.landarex.core.resolve.ResolutionRecord
import dev.landarex.core.safety.WriteAuditRecord

/**
 * Everything DriveLab knows about its own state, in one readable page.
 *
 * [render] turns it into plain text, one section per subsystem.
 */
data class Diagnostics(
    val appBuildIdentity: String,
    val firmwareFingerprint: String,
    val adbConnected: Boolean,
    val classicPortAnswers: Boolean,
    val adbDetail: String?,
    val hiddenApiExemption: String,
    /** State of name-keyed lookup. */
    val nameLookupState: String,
    /** Recorded failures, keyed by the call that was refused. */
    val hiddenApiFailures: Map<String, String>,
    // Helper facts.
    val helperRunning: Boolean,
    val helperIdentity: String?,
    val helperProtocol: Int?,
    val helperChannel: HelperChannel,
    /** The last recorded helper start failure, if any. */
    val lastHelperStartFailure: HelperStartRecord?,
    /** What the helper reports about its own account, line by line; empty by default. */
    val helperReport: List<String> = emptyList(),
    val fallbackPayloadsSeen: Int,
    val fallbackRejections: List<String>,
    val catalogueSymbolsReported: Int,
    val catalogueSymbolsUsable: Int,
    val catalogueOrigin: String,
    /** How many times resolution has run. */
    val resolutionAttempts: Int,
    /** Where the address table in use came from. */
    val addressTableSource: TableSource,
    val addressesFromCar: Int,
    val addressesTotal: Int,
    val resolutionRecords: List<ResolutionRecord>,
    /** A short verdict on the car's setup. */
    val setupHeadline: String,
    val setupFields: List<Pair<String, String>>,
    val contributionEnabled: Boolean,
    val contributionState: String,
    val transportVerdict: TransportVerdict,
    val transportCleanMatches: Int,
    val transportMismatches: Int,
    val pushOutcomes: Map<String, String>,
    /** How many pushed updates each API has produced, keyed like [pushOutcomes]. */
    val pushEventCounts: Map<String, Long>,
    val recentWrites: List<WriteAuditRecord>,
    val recoveryState: String,
    val recoveryLastTrigger: String?,
    /** Extra lines written after the ADB recovery section; empty by default. */
    val adbKeep: List<String> = emptyList(),
) {

    /**
     * The title and two key-value lines come before the first section header, so they sit directly
     * under the title with no blank line.
     */
    fun render(): String = buildString {
        appendLine("DriveLab diagnostics")
        renderKv("app build", appBuildIdentity)
        renderKv("firmware", firmwareFingerprint)

        renderSection("ADB")
        renderKv("connected", adbConnected)
        renderKv("classic port answers", classicPortAnswers)
        // adbDetail may be null and then prints as "detail: -".
        renderKv("detail", adbDetail)

        renderSection("hidden-API (spec 01 s2.11)")
        renderKv("exemption", hiddenApiExemption)
        renderKv("name lookup", nameLookupState)
        // An empty map prints a placeholder line instead of leaving the section with only its
        // labels. Entries follow the map's iteration order, each indented two spaces.
        if (hiddenApiFailures.isEmpty()) {
            appendLine("  (no non-SDK lookup has been refused)")
        } else {
            hiddenApiFailures.forEach { (call, refusal) ->
                appendLine("  $call: $refusal")
            }
        }

        renderSection("car setup")
        renderKv("state", setupHeadline)
        setupFields.forEach { (label, value) -> renderKv(label, value) }

        renderSection("helper")
        renderKv("running", helperRunning)
        renderKv("identity", helperIdentity)
        renderKv("protocol", helperProtocol)
        renderKv("channel", helperChannel)
        // Copying the nullable property into a local val lets the compiler smart-cast it for the
        // field accesses below. For example, atMillis 42 and detail "x" produce "<failure> at 42:
        // x".
        val failure = lastHelperStartFailure
        if (failure != null) {
            renderKv(
                "last start failure",
                "${failure.failure} at ${failure.atMillis}: ${failure.detail}",
            )
        } else {
            // Passing null keeps the label present as "last start failure: -", so this line
            // appears whether or not a failure was recorded.
            renderKv("last start failure", null)
        }
        // This block is written only when the helper supplied lines. Its header is unindented and
        // is not a key-value pair.
        if (helperReport.isNotEmpty()) {
            appendLine("its own account (spec 01 R-H1a, spec 02 R54a):")
            helperReport.forEach { appendLine("  $it") }
        }

        renderSection("fallback channel")
        renderKv("payloads seen", fallbackPayloadsSeen)
        // An empty list gives "rejections: -". Otherwise there is no rejections label, only one
        // indented "rejected:" line per entry.
        if (fallbackRejections.isEmpty()) {
            renderKv("rejections", null)
        } else {
            fallbackRejections.forEach { appendLine("  rejected: $it") }
        }

        renderSection("catalogue")
        renderKv("symbols reported by firmware", catalogueSymbolsReported)
        renderKv("symbols usable here", catalogueSymbolsUsable)
        renderKv("origin", catalogueOrigin)
        renderKv("resolution attempts", resolutionAttempts)
        renderKv("address table", addressTableSource)
        // With 12 from the car and 40 in total, this prints "12 of 40" and the next line prints
        // "28". The subtraction is not clamped, so it goes negative if the car count exceeds the
        // total.
        renderKv("addresses from this car", "$addressesFromCar of $addressesTotal")
        renderKv("addresses on compiled defaults", (addressesTotal - addressesFromCar).toString())
        renderSection("address resolution")
        // Records whose candidate is null are left out entirely. In listed records, a null symbol
        // or probeWord prints "-", and detail is appended in parentheses only when it is non-null.
        val candidates = resolutionRecords.filter { it.candidate != null }
        if (candidates.isEmpty()) {
            appendLine("  (no parameter had a catalogue candidate)")
        } else {
            candidates.forEach { record ->
                appendLine(
                    "  ${record.name} symbol=${record.symbol ?: "-"} " +
                        "default=${record.defaultAddress} candidate=${record.candidate} " +
                        "inForce=${record.inForce} probe=${record.probeWord ?: "-"} " +
                        "-> ${record.decision}" +
                        (record.detail?.let { " ($it)" } ?: ""),
                )
            }
        }

        renderSection("read transports")
        renderKv("verdict", transportVerdict)
        renderKv("clean matches", transportCleanMatches)
        renderKv("mismatches", transportMismatches)

        renderSection("push channel")
        if (pushOutcomes.isEmpty()) {
            appendLine("  (not subscribed)")
        } else {
            // Counts are looked up by the same key, and a missing count prints 0. Keys present
            // only in pushEventCounts are never printed.
            pushOutcomes.forEach { (api, outcome) ->
                appendLine("  $api: $outcome events=${pushEventCounts[api] ?: 0L}")
            }
        }

        renderSection("recent writes")
        if (recentWrites.isEmpty()) {
            appendLine("  (none)")
        } else {
            // Each record is formatted by its own toLine and indented two spaces.
            recentWrites.forEach { appendLine("  ${it.toLine()}") }
        }

        renderSection("catalogue contribution")
        renderKv("enabled", contributionEnabled)
        renderKv("state", contributionState)

        renderSection("ADB recovery")
        renderKv("state", recoveryState)
        renderKv("last trigger", recoveryLastTrigger)

        // These lines are appended verbatim after the recovery section, with no header and no
        // indentation added.
        adbKeep.forEach { appendLine(it) }
    }

    /**
     * Taking Any? lets booleans, numbers and other objects print through string templates, which
     * call toString on them. Only null is replaced by "-".
     */
    private fun StringBuilder.renderKv(label: String, value: Any?) {
        appendLine("$label: ${value ?: "-"}")
    }

    private fun StringBuilder.renderSection(title: String) {
        // The blank line before each header separates one section from the previous one.
        appendLine()
        appendLine("== $title ==")
    }
}
