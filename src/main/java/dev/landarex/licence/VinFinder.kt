package dev.landarex.licence

import android.os.DeadObjectException
import android.util.Log
import dev.landarex.adb.AdbClient
import dev.landarex.car.HelperSupervisor
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.helper.HelperProtocol
import dev.landarex.core.helper.awaitBlocking
import dev.landarex.core.licence.VinSearch
import dev.landarex.core.licence.VinSearchResult
import dev.landarex.core.licence.VinSearchTrigger
import dev.landarex.core.licence.VinSources
import dev.landarex.core.licence.VinStep
import dev.landarex.helper.IVehicleHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Finds the VIN the vehicle knows about itself, asking the car helper for each
 * step of the search.
 */
class VinFinder(
    private val supervisor: HelperSupervisor,
    private val adb: AdbClient,
) {

    /** Runs the blocking helper reads, so a wedged binder call cannot hold up the search. */
    private val readScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The answer to one step, read from the helper within the op's timeout.
     */
    private suspend fun ask(step: VinStep): VinSearch.Answer = when (step) {
        // Each step asks through its own op, so a helper lacking one op still answers the other
        // step.
        VinStep.CloudProperty.INSTANCE -> call(HelperOp.VIN_PROPERTY) { it.vinCloudProperty() }
        else /* VinStep.Generic.INSTANCE */ -> call(HelperOp.VIN_CANDIDATES) { it.vinCandidates() }
    }

    private suspend fun call(
        op: HelperOp,
        read: (dev.landarex.helper.IVehicleHelper) -> String,
    ): VinSearch.Answer {
        val helper = supervisor.helperFor(op)
            ?: return VinSearch.Answer.NotAsked(whyNot(op))
        // The timeout is looked up per op, not shared across steps.
        val timeout = HelperProtocol.timeoutMillis(op)
        // A call that times out, a dead binder, or a method the
        // installed helper does not have must not throw through the search and
        // lose the steps that do answer.
        val raw = awaitBlocking(readScope, timeout) {
            runCatching { read(helper) }
        } ?: return VinSearch.Answer.NotAsked("no answer within $timeout ms")
        return raw.fold(
            onSuccess = {
                val candidates = VinSources.decode(it)
                VinSearch.Answer.Values(candidates.candidates, candidates.notes)
            },
            onFailure = { error ->
                val why = when (error) {
                    is DeadObjectException -> "the helper's binder died"
                    else -> "the helper failed: ${error.javaClass.simpleName}"
                }
                VinSearch.Answer.NotAsked(why)
            },
        )
    }

    private fun whyNot(op: HelperOp): String {
        val protocol = supervisor.lastKnownProtocol
        // An unknown protocol is reported as unreachable; the too-old reason needs a known
        // protocol that lacks the op.
        return if (protocol != null && !HelperProtocol.supports(protocol, op)) {
            "the helper (protocol $protocol) is too old for it"
        } else {
            "the helper is not reachable"
        }
    }

    /**
     * Run the search, reusing our helper when it is the one running, converging
     * it first when asked to and it is not.
     */
    suspend fun find(
        bringUpHelper: Boolean,
        trigger: VinSearchTrigger,
        freshConnect: Boolean = false,
        bound: String? = null,
    ): VinSearchResult = withContext(Dispatchers.IO) {
        // Converging is skipped when our helper already answers, so a repeat search does not
        // restart it.
        if (bringUpHelper && !supervisor.ourHelperAnswers()) {
            // A fresh connect starts over from a forgotten ADB connection.
            if (freshConnect) adb.forget()
            // Converging is capped at 60 s; on timeout the search still goes on and the checks
            // below report no helper.
            withTimeoutOrNull(CONVERGE_BOUND_MS) { supervisor.converge(true) }
        }
        // Taken after any converge, so the time marks the search rather than the wait.
        val at = System.currentTimeMillis()
        val ping = supervisor.helperFor(HelperOp.PING)
        if (ping == null) {
            Log.i(TAG, "VIN search: no helper")
            return@withContext VinSearch.noHelper(trigger, at, "the helper is not reachable")
        }
        // A helper may be present that is not ours; it is not asked until our
        // own is running, which is what bringUpHelper converges it to.
        if (!supervisor.ourHelperAnswers()) {
            Log.i(TAG, "VIN search: the running helper is another build's, not asked")
            return@withContext VinSearch.noHelper(
                trigger,
                at,
                "the running helper is another build's; it is not asked",
            )
        }
        val search = VinSearch.run(trigger, at, bound) { ask(it) }
        val answer =
            (search as? VinSearchResult.Found)?.source ?: "none valid"
        Log.i(TAG, "VIN search: $answer (${search.report.rows.size} source(s))")
        search
    }

    private companion object {
        const val TAG = "DriveLab.licence"
        const val CONVERGE_BOUND_MS = 60_000L
    }
}
