package dev.landarex.car

import android.content.Context
import android.util.Log
import dev.landarex.cluster.HelperClusterPort
import dev.landarex.core.capability.CapabilityReport
import dev.landarex.core.capability.CapabilitySurvey
import dev.landarex.core.capability.CapabilityVerdict
import dev.landarex.core.capability.CarFeature
import dev.landarex.core.capability.FeatureOutcome
import dev.landarex.core.capability.Finding
import dev.landarex.core.capability.Probe
import dev.landarex.core.capability.Requirement
import dev.landarex.core.car.SentinelPolicy
import dev.landarex.core.cluster.PanelRegister
import dev.landarex.core.cluster.Priv
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Surveys what this head unit offers — installed packages, registered services, cluster displays
 * and the centre-zone panel register — and folds vehicle observations into the stored report.
 * The judgement lives in [CapabilitySurvey]; this class gathers the probes and publishes them.
 */
class CapabilitySurveyor internal constructor(
    private val context: Context,
    private val cluster: HelperClusterPort,
    private val vehicle: VehicleRepository,
    private val catalogues: CatalogueRepository,
    private val store: CapabilityStore,
) {
    private val _report = MutableStateFlow(store.report)
    val report: StateFlow<CapabilityReport> = _report.asStateFlow()

    /**
     * Outcomes come from the stored report only if it is usable for this firmware and build.
     */
    private val _outcomes = MutableStateFlow(outcomesOf(_report.value))

    /** Every feature's outcome under the usable report. */
    val outcomes: StateFlow<Map<CarFeature, FeatureOutcome>> = _outcomes.asStateFlow()

    /**
     * The cluster surface, asked of the app process first. The privileged helper is asked only
     * when the app process does not find the surface present.
     */
    private suspend fun displayProbe(): Map<Requirement, Probe> {
        val ownDisplays = (cluster.listDisplaysFromAppProcess() as? Priv.Ok)?.value.orEmpty()
        val own = CapabilitySurvey.clusterSurfaceProbe(ownDisplays, context.packageName, "the app process")
        // Any finding other than PRESENT from the app process, including a failed listing read as
        // no displays, falls through to the privileged helper.
        if (own.finding == Finding.PRESENT) return mapOf(Requirement.CLUSTER_SURFACE to own)

        val asked = when (val result = cluster.listDisplaysPrivileged()) {
            is Priv.Ok -> CapabilitySurvey.clusterSurfaceProbe(
                result.value,
                context.packageName,
                "the privileged helper",
            )
            is Priv.Failure -> Probe(
                Requirement.CLUSTER_SURFACE, Finding.NO_ANSWER,
                "the privileged display inventory did not answer: ${result.detail}",
            )
        }
        return mapOf(Requirement.CLUSTER_SURFACE to asked)
    }

    /**
     * The services registered with the service manager, as listed by the privileged helper. An
     * empty list is treated as no answer, since no running head unit registers none.
     */
    private suspend fun serviceProbes(): Map<Requirement, Probe> {
        val answer = cluster.registeredServiceNames()
        val registered = (answer as? Priv.Ok)?.value.orEmpty()
        val requirements = listOf(Requirement.VEHICLE_SERVICE, Requirement.CLUSTER_COMPOSITOR)
        // Both requirements get the same NO_ANSWER. The helper's failure detail is used when there
        // is one, and the stock text otherwise.
        if (registered.isEmpty()) {
            val detail = (answer as? Priv.Failure)?.detail
                ?: "the service manager returned nothing at all, which no running head unit does; treated as no answer"
            return requirements.associateWith { Probe(it, Finding.NO_ANSWER, detail) }
        }
        return requirements.associateWith { requirement ->
            val found = requirement.looksFor.filter { it in registered }
            if (found.isEmpty()) {
                Probe(requirement, Finding.ABSENT, "not among the ${registered.size} registered services")
            } else {
                Probe(requirement, Finding.PRESENT, "registered: ${found.joinToString(", ")}")
            }
        }
    }

    /** Which of the HUD packages are installed. */
    private fun packageProbes(): Map<Requirement, Probe> = buildMap {
        for (requirement in listOf(Requirement.HUD_GATEWAY_PACKAGE, Requirement.HUD_AMAP_RECEIVER)) {
            val installed = requirement.looksFor.filter { isInstalled(it) }
            put(
                requirement,
                if (installed.isEmpty()) Probe(requirement, Finding.ABSENT, "none of these packages is installed")
                else Probe(requirement, Finding.PRESENT, "installed: ${installed.joinToString(", ")}"),
            )
        }
    }

    private fun isInstalled(packageName: String): Boolean =
        try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (_: Throwable) {
            false
        }

    /**
     * Reads the centre-zone panel register. A read can only show that the register answered;
     * whether writing it opens a panel frame is out of reach.
     */
    private suspend fun panelRegisterProbe(): Map<Requirement, Probe> {
        val probe = when (val read = cluster.readPanelRegister(PanelRegister.CENTRE_ZONE)) {
            is Priv.Ok -> {
                val value = read.value
                // A sentinel is INCONCLUSIVE rather than ABSENT, because it does not prove that
                // the frame is missing.
                if (SentinelPolicy.DEFAULT.treatsAsSentinel(value)) {
                    Probe(
                        Requirement.CLUSTER_PANEL_REGISTERS, Finding.INCONCLUSIVE,
                        "the centre-zone register answered the sentinel $value, which means either" +
                            " that this trim has no panel frame or that the bus was not up; a read" +
                            " cannot tell those apart (spec 07 s3)",
                    )
                } else {
                    Probe(
                        Requirement.CLUSTER_PANEL_REGISTERS, Finding.PRESENT,
                        "the centre-zone register reads $value; whether writing it opens a frame" +
                            " is a write and therefore out of reach (R-K2)",
                    )
                }
            }
            is Priv.Failure -> Probe(
                Requirement.CLUSTER_PANEL_REGISTERS, Finding.INCONCLUSIVE,
                "the centre-zone register did not answer: ${read.detail}",
            )
        }
        return mapOf(Requirement.CLUSTER_PANEL_REGISTERS to probe)
    }

    /** The stored report, if it still applies to this firmware and build. */
    val usableReport: CapabilityReport?
        get() = CapabilitySurvey.usable(
            _report.value,
            catalogues.firmwareFingerprint,
            "47/1.1.30/v1.1.27-113-ga8441ac86a0c",
        )

    /** True once a usable report has been surveyed. */
    val hasSurveyed: Boolean
        get() = (usableReport?.surveyedAtMillis ?: 0L) > 0L

    /**
     * Both survey and observe publish under this lock, so one cannot overwrite the other's report
     * partway through.
     */
    private val mutex = Mutex()
    @Volatile private var lastObservationAtMillis = 0L

    /**
     * Folds the vehicle snapshot into the usable report, at most once every
     * [OBSERVE_EVERY_MILLIS]. Nothing is written unless the report changed.
     */
    suspend fun observe(current: VehicleState) {
        val snapshot = current.snapshot ?: return
        val now = System.currentTimeMillis()
        // This check runs outside the lock, so a state arriving within 60_000 ms of the last
        // accepted one is dropped, not queued. For example, one accepted at 0 makes one at 59_999
        // return here, and one at 60_000 goes on.
        if (now - lastObservationAtMillis < OBSERVE_EVERY_MILLIS) return
        mutex.withLock {
            // The window restarts before the usable check, so an observation that finds no usable
            // report still uses up the next 60 seconds.
            lastObservationAtMillis = now
            val base = CapabilitySurvey.usable(
                _report.value,
                catalogues.firmwareFingerprint,
                "47/1.1.30/v1.1.27-113-ga8441ac86a0c",
            ) ?: return@withLock
            val observed = observeInto(base, snapshot, now)
            // When nothing changed, the store is not written and no new value is emitted.
            if (observed != base) publish(observed)
        }
    }

    /** Folds [snapshot] into [report]; without a snapshot the report is returned unchanged. */
    private fun observeInto(
        report: CapabilityReport,
        snapshot: VehicleSnapshot?,
        now: Long,
    ): CapabilityReport =
        if (snapshot != null) CapabilitySurvey.observing(report, snapshot, now) else report

    private fun outcomesOf(report: CapabilityReport): Map<CarFeature, FeatureOutcome> =
        CapabilitySurvey.all(
            CapabilitySurvey.usable(
                report,
                catalogues.firmwareFingerprint,
                "47/1.1.30/v1.1.27-113-ga8441ac86a0c",
            ),
        )

    /** Stores [report] and republishes it together with its outcomes. */
    private fun publish(report: CapabilityReport) {
        // The report is stored before the flows change, so a collector that reacts to the report
        // finds it already stored.
        store.report = report
        _report.value = report
        _outcomes.value = outcomesOf(report)
    }

    /**
     * A feature that has no outcome is NOT_YET_KNOWN rather than an error.
     */
    fun outcomeFor(feature: CarFeature): FeatureOutcome =
        _outcomes.value[feature]
            ?: FeatureOutcome(feature, CapabilityVerdict.NOT_YET_KNOWN)

    /** A text rendering of what is known, for this firmware and build. */
    fun render(): String =
        CapabilitySurvey.render(
            _report.value,
            catalogues.firmwareFingerprint,
            "47/1.1.30/v1.1.27-113-ga8441ac86a0c",
            System.currentTimeMillis(),
        )

    /**
     * Runs every probe once, the privileged ones within [BUDGET_MILLIS], and publishes the result.
     * A survey that left a non-provisional requirement unanswered keeps the previous survey time.
     */
    suspend fun survey(): CapabilityReport = mutex.withLock {
        val fingerprint = catalogues.firmwareFingerprint
        val now = System.currentTimeMillis()
        // A report from another firmware or build is not reused; the survey starts over from an
        // empty report.
        val usable = CapabilitySurvey.usable(
            _report.value,
            fingerprint,
            "47/1.1.30/v1.1.27-113-ga8441ac86a0c",
        ) ?: CapabilityReport()

        val decisive = HashMap<Requirement, Probe>()
        // Package lookups run outside the budget, so they are always in the report.
        decisive.putAll(packageProbes())

        // Probes that did not finish within the budget are simply missing from the report
        withTimeoutOrNull(BUDGET_MILLIS) {
            decisive.putAll(serviceProbes())
            decisive.putAll(displayProbe())
            decisive.putAll(panelRegisterProbe())
        }

        // A non-provisional requirement without a probe means the budget ran out
        val unfinished = Requirement.entries.any { !it.isProvisional && it !in decisive }
        if (unfinished) Log.w(
            TAG,
            "capability survey ran out of its budget; ${decisive.size} probes answered",
        )

        // The probes replace the previous ones rather than merging with them, so a probe lost to
        // the timeout drops out of the report.
        val report = usable.copy(
            probes = decisive,
            firmwareFingerprint = fingerprint,
            appBuildIdentity = "47/1.1.30/v1.1.27-113-ga8441ac86a0c",
            surveyedAtMillis = if (unfinished) usable.surveyedAtMillis else now,
        ).let { observeInto(it, vehicle.state.value.snapshot, now) }

        publish(report)
        Log.i(TAG, "capability survey: ${decisive.values.joinToString(" | ") { it.toLine() }}")
        report
    }

    /** Observes every vehicle state that [states] emits. */
    suspend fun watch(states: Flow<VehicleState>) {
        // This suspends until states completes, and each state is still subject to the observe
        // throttle.
        states.collect { observe(it) }
    }

    private companion object {
        const val TAG = "CapabilitySurvey"

        /** The longest the privileged probes of one survey may take. */
        const val BUDGET_MILLIS = 12_000L

        /** The least interval between two observations folded into the report. */
        const val OBSERVE_EVERY_MILLIS: Long = 60_000L
    }
}
