package dev.landarex.core.resolve

import dev.landarex.core.car.Decoded
import dev.landarex.core.car.Decoder
import dev.landarex.core.car.ReadOutcome
import dev.landarex.core.car.RejectReason
import dev.landarex.core.catalogue.Catalogue
import dev.landarex.core.param.Address
import dev.landarex.core.param.ParamDef
import dev.landarex.core.resolve.ResolutionDecision.*

/**
 * Turns the catalogue plus (optionally) a probe round into concrete, safe parameter addresses.
 *
 * The static [default] addresses are **not trusted**; every resolution path below is fail-safe
 * and keeps a default rather than ever installing an unproven address.
 *
 * The resolver is an `object`: it holds no mutable state.
 *
 * ## Two phases
 *
 * Resolution splits around the single step that must touch the car, so the policy is testable
 * without Android or a bus:
 *
 *  1. [planCandidates] — offline. Decide which parameters have a *new* candidate FID and which of
 *     those candidates are free to read, using only the static defaults and the catalogue.
 *  2. A probe round reads the planned candidates.
 *  3. [applyProbes] — offline. Install only the candidates that decode sane; keep the default
 *     for every other one.
 *
 * A candidate whose slot some other parameter is already read at is **not** proposed at all; the
 * parameter stays on its static default.
 */
object AddressResolver {

    /**
     * Phase 1: decide where a probe round is even worth running, and plan it.
     *
     * No bus traffic. A parameter appears in [CandidatePlan.candidates] only when a probe could
     * change its read; every other parameter is settled right here on its static default.
     */
    fun planCandidates(defs: Collection<ParamDef>, catalogue: Catalogue): CandidatePlan {
        // Every slot a parameter is read at (default or alternative), with the symbols reading it.
        val slotsClaimedBy = HashMap<Long, MutableSet<String?>>()
        // A symbol may be null and is still recorded as a claimant. Because null never equals a
        // real symbol, a parameter without a symbol blocks any candidate that lands on its slot.
        for (def in defs) {
            slotsClaimedBy.getOrPut(def.default.slot) { HashSet() }.add(def.symbol)
            // The `continue` only skips the missing alternative. The default slot for this
            // parameter was already recorded on the line above.
            slotsClaimedBy.getOrPut(def.alternative?.slot ?: continue) { HashSet() }.add(def.symbol)
        }

        val settled = mutableListOf<ResolutionRecord>()
        val prefetch = mutableMapOf<String, Address>()

        for (def in defs) {
            val symbol = def.symbol
            if (symbol == null) {
                // No symbol: the catalogue has nothing to say, so there is nothing to probe for.
                settled += record(def, candidate = null, resolved = def.default, KEPT_NO_SYMBOL)
                continue
            }
            val candidateFid = catalogue[symbol]
            if (candidateFid == null) {
                settled += record(def, candidate = null, resolved = def.default, KEPT_SYMBOL_NOT_IN_CATALOGUE)
                continue
            }
            if (candidateFid == def.default.fid) {
                // A probe would only re-read the slot we already have.
                settled += record(def, candidate = null, resolved = def.default, KEPT_CATALOGUE_AGREES)
                continue
            }

            val candidate = Address(def.default.device, candidateFid, def.default.code)
            val claimants = slotsClaimedBy[candidate.slot].orEmpty()
            // Claimants with this same symbol do not count as a collision. That includes this
            // parameter's own alternative landing on the candidate slot.
            if (claimants.any { it != symbol }) {
                // Reading it would read another parameter's value. Keep the default.
                settled += record(
                    def, candidate, resolved = def.default, KEPT_CANDIDATE_COLLIDES,
                    detail = "slot already read by ${claimants - symbol}",
                )
                continue
            }
            // Keyed by name, not symbol, so several parameters sharing one symbol each carry their
            // own candidate into the probe round.
            prefetch[def.name] = candidate
        }

        // Two candidates of different symbols landing in one free slot cannot both be taken: one
        // would read the other's value. Neither is taken, and each keeps its default.
        val bySlot = prefetch.entries.groupBy { it.value.slot }
        val byName = defs.associateBy { it.name }
        val deployable = mutableMapOf<String, Address>()
        for ((_, group) in bySlot) {
            // Every name in prefetch comes from a def with a non-null symbol, so mapNotNull drops
            // nothing here.
            val symbols = group.mapNotNull { byName[it.key]?.symbol }.toSet()
            // Parameters of one symbol sharing a slot would read the same value, so they are
            // deployed together. Only a slot mixing two or more symbols is dropped.
            if (group.size > 1 && symbols.size > 1) {
                for ((name, candidate) in group) {
                    val def = byName.getValue(name)
                    settled += record(
                        def, candidate, resolved = def.default, KEPT_CANDIDATE_AMBIGUOUS,
                        detail = "candidate slot shared with ${symbols - def.symbol}",
                    )
                }
            } else {
                for ((name, candidate) in group) deployable[name] = candidate
            }
        }

        return CandidatePlan(candidates = deployable, settled = settled)
    }

    /**
     * Phase 2: fold the probe round into a final [Resolution].
     *
     * [probes] maps a parameter *name* to the outcome of reading its candidate address. It is not
     * keyed by symbol: several parameters may share one symbol, and each needs its own reading.
     */
    fun applyProbes(
        defs: Collection<ParamDef>,
        plan: CandidatePlan,
        probes: Map<String, ReadOutcome>,
    ): Resolution {
        val byName = defs.associateBy { it.name }
        val records = plan.settled.toMutableList()
        val installed = mutableMapOf<String, Address>()
        var attempted = 0

        for ((name, candidate) in plan.candidates) {
            // A candidate whose name is not among defs is skipped without leaving any record.
            val def = byName[name] ?: continue
            val outcome = probes[name]
            if (outcome == null || outcome.isInconclusive()) {
                // The round neither confirmed nor rejected this candidate, so the default stands
                // and nothing is installed for it.
                records += record(
                    def, candidate, resolved = def.default, KEPT_PROBE_INCONCLUSIVE,
                    detail = (outcome as? ReadOutcome.Transient)?.status?.let { "status $it" }
                        ?: "no probe result",
                )
                continue
            }
            // Rejections count as attempts. A round where every reading was rejected still yields
            // Installed with zero swaps, not NoEvidence.
            attempted++

            val integer = (outcome as? ReadOutcome.Reading)?.word
            when (val decoded = Decoder.decode(def.decodeAt(candidate), outcome, def.envelope)) {
                is Decoded.Value -> {
                    installed[name] = candidate
                    records += record(
                        def, candidate, resolved = candidate, INSTALLED_FROM_CATALOGUE,
                        integer = integer, decoded = decoded.value,
                    )
                }
                is Decoded.Rejected -> {
                    // Every rejection other than an envelope breach is reported as a sentinel.
                    val decision = when (decoded.reason) {
                        RejectReason.OUT_OF_ENVELOPE -> KEPT_PROBE_OUT_OF_ENVELOPE
                        else -> KEPT_PROBE_SENTINEL
                    }
                    records += record(
                        def, candidate, resolved = def.default, decision,
                        integer = integer, detail = decoded.reason.name,
                    )
                }
            }
        }

        // A plan that named candidates but got no answer to any of them is not a resolution at all
        // — it is the absence of one. That must be distinguishable from a genuine "everything
        // agrees with the defaults", which still installs and reports zero swaps.
        if (plan.candidates.isNotEmpty() && attempted == 0) {
            // The records still go back, so each inconclusive candidate stays visible in the audit
            // trail.
            return Resolution.NoEvidence(
                records = records,
                reason = "every one of ${plan.candidates.size} probe reads was inconclusive",
            )
        }
        // Also reached with an empty map when the plan held no candidates. installedCount always
        // equals the map size, and every entry differs from its default because matching FIDs were
        // settled in planning.
        return Resolution.Installed(addresses = installed, records = records, installedCount = installed.size)
    }

    private fun record(
        def: ParamDef,
        candidate: Address?,
        resolved: Address,
        decision: ResolutionDecision,
        integer: Int? = null,
        decoded: Double? = null,
        detail: String? = null,
    ) = ResolutionRecord(
        name = def.name,
        symbol = def.symbol,
        defaultAddress = def.default,
        candidate = candidate,
        inForce = resolved,
        probeWord = integer,
        probeValue = decoded,
        decision = decision,
        detail = detail,
    )
}
