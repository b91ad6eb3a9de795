package dev.landarex.core.probe

import java.util.LinkedHashMap

/**
 * Turns per-host reachability results into text a person can read, and into
 * and back out of the compact form stored on [HeartbeatSample].
 *
 * The encoded form is one field of a `|`-delimited entry list, so host names
 * are stripped of anything outside [SAFE_HOST] before they are written, and an
 * entry whose host cannot be read back is dropped on decode.
 */
object ReachabilityReport {

    /** Characters that would make a host's entry unreadable on the way back in. */
    private val SAFE_HOST = Regex("[^A-Za-z0-9._:-]")

    /** Longest encoded detail kept. */
    private const val MAX_ENCODED = 200

    /**
     * `host=OK:200@142|host=FAIL@3000|...`. Each entry carries its own
     * latency so a slow first name does not read as a slow third one.
     */
    fun encode(results: List<HostResult>): String? {
        if (results.isEmpty()) return null
        val out = results.joinToString("|") { r ->
            val host = r.host.replace(SAFE_HOST, "")
            val outcome = if (r.reached) "OK" else "FAIL"
            val code = r.statusCode?.let { ":$it" } ?: ""
            val rtt = r.rttMillis?.let { "@$it" } ?: ""
            "$host=$outcome$code$rtt"
        }
        // The cut keeps whole entries only, since a partial entry would still decode. For
        // example, an entry cut after "h=OK:2" would decode as reached with status 2.
        if (out.length <= MAX_ENCODED) return out
        return out.take(MAX_ENCODED + 1).substringBeforeLast('|', "")
    }

    /** Inverse of [encode]; an entry that cannot be read back is skipped, not guessed at. */
    fun decode(encoded: String?): List<HostResult> {
        if (encoded.isNullOrBlank()) return emptyList()
        return encoded.split('|').mapNotNull { entry ->
            val host = entry.substringBefore('=', "").takeIf { it.isNotBlank() }
                ?: return@mapNotNull null
            val rest = entry.substringAfter('=', "")
            val reached = rest.startsWith("OK")
            val rtt = rest.substringAfter('@', "").toLongOrNull()
            // "OK:200@142" gives "200@142", then "200", so 200. "FAIL@3000" has no ':', so the
            // code is null.
            val code = rest.substringAfter(':', "").let { it.substringBefore('@', it) }.toIntOrNull()
            HostResult(host = host, reached = reached, rttMillis = rtt, statusCode = code)
        }
    }

    /**
     * One short line for the summary table. An address that will not answer
     * over an Android-validated connection is described as a blocked address
     * rather than the car being offline.
     */
    fun describe(sample: HeartbeatSample): String? {
        val results = decode(sample.reachDetail)
        if (results.isEmpty()) {
            return when (sample.reachability) {
                // Nothing was tested, so there is nothing to say.
                Reachability.NOT_TESTED -> null
                Reachability.OK -> "An outbound request completed."
                Reachability.FAILED -> "An outbound request did not complete."
            }
        }

        val reached = results.filter { it.reached }
        val blocked = results.filterNot { it.reached }
        if (reached.isNotEmpty()) {
            val names = reached.joinToString(", ") { it.host }
            val missed = if (blocked.isEmpty()) "" else
                " " + blocked.joinToString(", ") { it.host } +
                    " could not be reached from this car, which is about those addresses and not about the network."
            return "Reached $names.$missed"
        }

        // Nothing answered; whether the link itself was down is judged by
        // Android's validation flag.
        val hosts = blocked.joinToString(", ") { it.host }
        // A null validation flag counts as not validated.
        return if (sample.validated == true) {
            "Could not reach $hosts, although Android reports this network as VALIDATED. " +
                "A validated network whose addresses refuse us is a blocked address, not a dead link -- " +
                "on this car that is the normal case, and it is diagnostic rather than a fault."
        } else {
            "Could not reach $hosts, and Android does not report this network as validated either, " +
                "so the link itself was probably down."
        }
    }

    /**
     * Rolls several samples' sweeps into one line per host: how often each
     * address answered. Samples that were not tested are left out rather than
     * counted as failures.
     *
     * Returns null when no sample in [samples] was tested.
     */
    fun summarise(samples: List<HeartbeatSample>): String? {
        val swept = samples.filter { it.reachability != Reachability.NOT_TESTED }
        if (swept.isEmpty()) return null

        // Insertion order keeps hosts in the order they were first seen across samples.
        val tally = LinkedHashMap<String, IntArray>() // host -> [reached, tried]
        for (run in swept) {
            for (r in decode(run.reachDetail)) {
                val row = tally.getOrPut(r.host) { IntArray(2) }
                if (r.reached) row[0]++
                row[1]++
            }
        }
        // This happens when every tested sample has a null, blank or unreadable detail.
        if (tally.isEmpty()) {
            // No tested sample recorded which hosts it tried; fall back to a plain count.
            val reached = swept.count { it.reachability == Reachability.OK }
            return "$reached of ${swept.size} outbound checks completed. " +
                "Which host was tried was not recorded on these lines."
        }

        val perHost = tally.entries.joinToString("; ") { (host, row) ->
            "$host reached ${row[0]} of ${row[1]} times"
        }
        // This counts whole samples by their overall reachability, not individual hosts.
        val conflated = swept.count {
            it.validated == true && it.reachability == Reachability.FAILED
        }
        val caveat = if (conflated == 0) "" else
            " On $conflated sample(s) Android reported the network as VALIDATED while " +
                "our own request failed. That is a blocked address rather than a dead " +
                "network, and reading it as \"no internet\" is the error this multi-target " +
                "check exists to prevent."
        return "$perHost.$caveat"
    }
}
