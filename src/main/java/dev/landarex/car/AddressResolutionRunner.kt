package dev.landarex.car

import android.util.Log
import dev.landarex.core.car.ReadClassifier
import dev.landarex.core.car.ReadOutcome
import dev.landarex.core.car.SentinelPolicy
import dev.landarex.core.param.DefaultParams
import dev.landarex.core.param.TableSource
import dev.landarex.core.resolve.AddressResolver
import dev.landarex.core.resolve.Resolution
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Background resolution of the vehicle address table: candidates planned from the catalogue are
 * read from the car, the reads are classified, and the resulting table is installed into the
 * [AddressBook].
 */
class AddressResolutionRunner(
    private val catalogues: CatalogueRepository,
    private val addressBook: AddressBook,
    private val helperTransport: HelperTransport,
    private val shellTransport: ShellTransport,
) {
    /**
     * Serializes attempts so concurrent callers never interleave installs, counters or
     * lastOutcome.
     */
    private val mutex = Mutex()

    /** The last attempt's outcome, for the status surface. */
    @Volatile var lastOutcome: String = "not attempted"
        private set

    /** Labels the installed table by whether the catalogue came from the cache. */
    private fun sourceFor(): TableSource =
        if (catalogues.origin.startsWith("cache")) TableSource.RESOLVED_FROM_CACHED_CATALOGUE else TableSource.RESOLVED_FROM_LIVE_CATALOGUE

    /** One resolution attempt. Returns true when a table was installed. */
    suspend fun attempt(): Boolean =
        mutex.withLock {
            // Counted before loading, so an attempt that finds no catalogue still counts.
            addressBook.noteAttempt()
            val catalogue = catalogues.load()
            if (catalogue.isEmpty) {
                lastOutcome = "no catalogue: ${catalogues.origin}"
                return@withLock false
            }
            val plan = AddressResolver.planCandidates(DefaultParams.ALL, catalogue)
            // An empty plan counts as success, which stops runUntilResolvedOrExhausted.
            if (plan.candidates.isEmpty()) {
                // The catalogue proposed nothing: install an empty table carrying the settled records.
                addressBook.install(emptyMap(), sourceFor(), plan.settled)
                lastOutcome = "the catalogue proposed no change to any address"
                return@withLock true
            }
            // The helper is used whenever available; the shell transport is only the fallback.
            val transport = if (helperTransport.isAvailable()) helperTransport else shellTransport
            // Fixes the key order once; reads come back positionally and are matched to names by
            // this index.
            val expected = plan.candidates.keys.toList()
            val reads =
                transport.readBatch(
                    expected.map { name -> plan.candidates.getValue(name) },
                )
            val outcomes = HashMap<String, ReadOutcome>(expected.size)
            expected.forEachIndexed { index, name ->
                val candidate = plan.candidates.getValue(name)
                val def = DefaultParams.BY_NAME[name]
                val raw = reads.getOrNull(index)
                outcomes[name] =
                    if (raw == null) {
                        // A read missing from a short batch becomes a transient outcome, so every
                        // candidate still gets one.
                        ReadOutcome.Transient(-20008)
                    } else {
                        ReadClassifier.classify(
                            candidate.code,
                            raw,
                            def?.sentinels ?: SentinelPolicy.DEFAULT,
                        )
                    }
            }
            when (val resolution = AddressResolver.applyProbes(DefaultParams.ALL, plan, outcomes)) {
                is Resolution.Installed -> {
                    addressBook.install(resolution.addresses, sourceFor(), resolution.records)
                    lastOutcome = "installed ${resolution.installedCount} of ${plan.candidates.size} candidates"
                    Log.i(TAG, lastOutcome)
                    true
                }
                is Resolution.NoEvidence -> {
                    // The current table stays in place; only the stored records are replaced.
                    addressBook.noteAttempt(resolution.records)
                    lastOutcome = "no evidence: ${resolution.reason}"
                    Log.i(TAG, lastOutcome)
                    false
                }
            }
        }

    /**
     * Runs up to [MAX_ATTEMPTS] attempts, [RETRY_GAP_MS] apart, stopping at the first one that
     * installs a table.
     */
    suspend fun runUntilResolvedOrExhausted() {
        repeat(MAX_ATTEMPTS) {
            if (attempt()) return

            // No wait after the final attempt: at most 4 gaps of 30 s, two minutes of waiting in
            // all.
            if (it < MAX_ATTEMPTS - 1) delay(RETRY_GAP_MS)
        }
    }

    private companion object {
        const val TAG = "AddressResolution"
        const val MAX_ATTEMPTS = 5
        const val RETRY_GAP_MS = 30_000L
    }
}
