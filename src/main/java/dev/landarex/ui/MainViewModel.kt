/*
 * Turns the shared vehicle read into the main screen's state flows and carries the user's write,
 * support, setup, photo and diagnostics actions. Five coroutines started in init drive it. Three
 * of them re-render when the vehicle state, the setup state or the car-health record changes, one
 * re-renders every second so shown ages advance, and one recomputes the charge figures every
 * fifteen seconds and then renders. render reads the latest Derived value together with the
 * snapshot, rebuilds the home, battery, connection, link, capability and setup flows, and hands
 * the gated figures to the voice store. Diagnostics are built in two steps: buildDiagnosticsBase
 * gathers a base string, then showDiagnostics publishes it with any helper self-test appended, so
 * a base must exist before anything is shown.
 */
package dev.landarex.ui

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.landarex.adb.AdbClient
import dev.landarex.assistant.AssistantController
import dev.landarex.car.AddressBook
import dev.landarex.car.CapabilitySurveyor
import dev.landarex.car.CarChoiceStore
import dev.landarex.car.CarHealthMonitor
import dev.landarex.car.CatalogueContributor
import dev.landarex.car.DiagnosticsStore
import dev.landarex.car.HelperSupervisor
import dev.landarex.car.SetupCoordinator
import dev.landarex.car.SupportSender
import dev.landarex.car.VehicleRepository
import dev.landarex.car.VehicleWriter
import dev.landarex.cluster.ClusterController
import dev.landarex.core.car.WriteOutcome
import dev.landarex.core.cars.CarCatalogue
import dev.landarex.core.cars.CarEntry
import dev.landarex.core.cars.CarSuggestion
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingPower
import dev.landarex.core.contribute.ContributionDecision
import dev.landarex.core.derived.CarHealthLog
import dev.landarex.core.derived.EnergyLeft
import dev.landarex.core.derived.Gated
import dev.landarex.core.energy.CapacitySource
import dev.landarex.core.energy.Consumption
import dev.landarex.core.energy.PackCapacity
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.helper.HelperChannel
import dev.landarex.core.helper.SelfTestReport
import dev.landarex.core.param.TableSource
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState
import dev.landarex.core.present.Absence
import dev.landarex.core.present.CapabilityWords
import dev.landarex.core.present.CapacityPresentation
import dev.landarex.core.present.ChargingNow
import dev.landarex.core.present.Figure
import dev.landarex.core.present.LiveStatus
import dev.landarex.core.present.OnRequestReadings
import dev.landarex.core.present.Shown
import dev.landarex.core.present.TripsText
import dev.landarex.core.present.Units
import dev.landarex.core.present.UnknownKind
import dev.landarex.core.present.VehicleCard
import dev.landarex.core.present.VehicleField
import dev.landarex.core.present.VehicleReadout
import dev.landarex.core.present.VehicleSections
import dev.landarex.core.safety.CommandOrigin
import dev.landarex.core.safety.Verification
import dev.landarex.core.safety.WriteReport
import dev.landarex.core.setup.SetupPolicy
import dev.landarex.core.setup.SetupState
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim
import dev.landarex.core.text.Wording
import dev.landarex.core.trips.LiveProgress
import dev.landarex.core.voice.DerivedFigures
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.hud.HudFeature
import dev.landarex.licence.CarStatusReporter
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceManager
import dev.landarex.licence.RemoteControlLoop
import dev.landarex.platform.GmsCoreBatteryExemption
import dev.landarex.service.IgnitionSupervisor
import dev.landarex.service.ProcessLifetime
import dev.landarex.translate.TranslationFeature
import dev.landarex.trips.LiveRange
import dev.landarex.trips.TripsFeature
import dev.landarex.update.UpdateManager
import dev.landarex.voice.VoiceController
import dev.landarex.voice.VoiceFiguresStore
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The view model behind the main screen. It derives the home, battery,
 * connection, link and setup cards from [VehicleRepository.state] and
 * carries the write path: a write is dispatched via [VehicleWriter] and
 * reported from its [WriteReport]. It also builds the diagnostics bundle,
 * the support dialog and the contribution preview.
 */
class MainViewModel(
    /** Read path. */
    internal val vehicle: VehicleRepository,
    /** Write path. */
    private val writer: VehicleWriter,
    private val supervisor: HelperSupervisor,
    private val channel: HelperBinderChannel,
    private val adb: AdbClient,
    private val addressBook: AddressBook,
    /** Diagnostics bundle. */
    private val diagnostics: DiagnosticsStore,
    /** First-run setup. */
    private val setup: SetupCoordinator,
    /** Capability survey. */
    private val capabilities: CapabilitySurveyor,
    /** Measured-parameter contribution. */
    private val contributor: CatalogueContributor,
    /** Trips, charging and consumption. */
    private val trips: TripsFeature,
    /** Floating HUD. */
    private val hud: HudFeature,
    /** Instrument-cluster panel. */
    private val cluster: ClusterController,
    /** The chosen car and its photo. */
    internal val cars: CarChoiceStore,
    /** Live-range estimate. */
    private val liveRange: LiveRange,
    /** The shared [CarHealthMonitor]. */
    internal val carHealth: CarHealthMonitor,
    /** Ignition-scoped service. */
    private val ignition: IgnitionSupervisor,
    /** Process lifetime. */
    private val lifetime: ProcessLifetime,
    /** User vehicle-card arrangement. */
    private val vehicleLayout: VehicleLayoutStore,
    /** View-driven voice figures. */
    private val voiceFigures: VoiceFiguresStore,
    /** The voice controller. */
    private val voice: VoiceController,
    /** The assistant. */
    private val assistant: AssistantController,
    /** The translation feature. */
    private val translation: TranslationFeature,
    private val supportSender: SupportSender,
    private val licence: LicenceManager,
    private val licenceGate: LicenceGate,
    private val carStatus: CarStatusReporter,
    private val remoteControl: RemoteControlLoop,
    private val updates: UpdateManager,
    private val gmsCore: GmsCoreBatteryExemption,
) : ViewModel() {

    /**
     * Set by buildDiagnosticsBase and cleared by dismissDiagnostics. While it is null,
     * showDiagnostics publishes nothing, so this field decides whether the sheet can be shown as
     * well as holding its text.
     */
    private var diagnosticsBase: String? = null

    /**
     * Holds the figures worked out by refreshDerived. render only reads this value, so a render
     * between refreshes shows the last computed charge times. It starts with capacity UNSET, 20.0
     * kWh per 100 km and no charge times.
     */
    private val derived = MutableStateFlow(Derived())

    // ── Diagnostics ──────────────────────────────────────────────────────

    private fun adbStatus(): Say {
        // Each AdbClient status has its own wording. The when is an exhaustive expression, so any
        // new status must be given a wording here before this compiles.
        val word = when (adb.status) {
            AdbClient.Status.NOT_TRIED -> say(Wording.ADB_NOT_TRIED)
            AdbClient.Status.CONNECTED -> say(Wording.ADB_CONNECTED)
            AdbClient.Status.CLOSED -> say(Wording.ADB_CLOSED)
            AdbClient.Status.CLASSIC_PORT_CLOSED -> say(Wording.ADB_CLASSIC_PORT_CLOSED)
            AdbClient.Status.NEEDS_TLS -> say(Wording.ADB_NEEDS_TLS)
            AdbClient.Status.NOT_AUTHORISED -> say(Wording.ADB_NOT_AUTHORISED)
        }
        // If the helper supervisor remembers a protocol, the status word is wrapped in a phrase
        // that also names that protocol. Otherwise the bare status word is returned.
        return supervisor.lastKnownProtocol?.let {
            say(Wording.ADB_WITH_PROTOCOL, word, verbatim(it.toString()))
        } ?: word
    }

    /**
     * Gathers every subsystem's diagnostics into one text, separated by blank lines and headings.
     * The string is assigned to diagnosticsBase only once it is complete. It is a suspend
     * function, so refreshDiagnostics and sendSupport call it from a coroutine before they read
     * the base.
     */
    private suspend fun buildDiagnosticsBase() {
        diagnosticsBase = buildString {
            append(diagnostics.build().render()).append("\n\n")
            append(capabilities.render()).append("\n\n")
            append("ignition-scoped service: ").append(ignition.describe()).append('\n')
            append("this process: ").append(lifetime.describe()).append('\n')
            append(hud.diagnostics().render())
            // A newline is added only when the HUD block did not end with one. This makes the next
            // heading start on a fresh line without leaving an extra blank line.
            if (!endsWith("\n")) append('\n')
            append("panel-name overrides are read from: ")
                .append(hud.overrideFilePath()).append("\n\n")
            append(cluster.render()).append("\n\n")
            append("== Trips, charging and cost (spec 03) ==\n")
            // The trips status is read at build time. The text is a snapshot and is not updated
            // later when trips change.
            append("recording mode: ").append(trips.status.value.mode).append('\n')
            append("pack capacity: ").append(trips.settings.packCapacity).append('\n')
            append("charge gun unsupported on this car: ")
                .append(trips.status.value.gunUnsupported).append('\n')
            append("last sync: ").append(trips.status.value.lastSync ?: "never").append("\n\n")
            append("-- decision trace (R-G1) --\n")
            // Asks the trips feature for DECISION_TRACE_LINES (200) trace entries and writes each
            // entry it returns on its own line.
            trips.decisionTrace(DECISION_TRACE_LINES).forEach { append(it).append('\n') }
            append('\n')
            append(voice.diagnosticsWithFreshSurvey().render())
            append("\n== assistant (spec 21 R-AI35) ==\n")
            // The assistant block is given the voice controller's journal lines and renders to a
            // list of lines. Each line is appended with its own newline.
            assistant.diagnostics(voice.journalLines()).render().forEach { append(it).append('\n') }
            append('\n')
            append(translation.overlayDiagnostics().render()).append('\n')
            // The licence dump is given the gate's state and feature values as they are at build
            // time.
            append(licence.dump(licenceGate.state.value,
                licenceGate.features.value).render()).append('\n')
            append(carStatus.dump().render()).append('\n')
            append(remoteControl.dump().render()).append('\n')
            append(updates.dump().render()).append('\n')
            append(gmsCore.dump().render())
        }
    }

    /** Shows the diagnostics base, with the helper self-test appended when one has run. */
    fun showDiagnostics() {
        // Does nothing until a base has been built. After dismissDiagnostics clears the base, a
        // self-test that finishes later does not reopen the sheet.
        val base = diagnosticsBase ?: return
        val report = _selfTest.value
        // Without a self-test report the base is shown as it is. With a report, its described
        // lines are appended under their own heading, one per line.
        _diagnosticsText.value = if (report == null) {
            base
        } else {
            buildString {
                append(base)
                append("\n== helper self-test (spec 01 R-H5) ==\n")
                report.describe().forEach { append(it).append('\n') }
            }
        }
    }

    // ── Sections ─────────────────────────────────────────────────────────

    private val _home = MutableStateFlow(HomeUi(carHealth = carHealth.record.value.latest))
    /**
     * Seeded with the latest recorded car-health warning, so the first frame can show it before
     * any render has run.
     */
    val home: StateFlow<HomeUi> = _home.asStateFlow()

    /**
     * Seeded the same way as home, from the latest recorded warning, until the first render
     * replaces it.
     */
    private val _batteryLive = MutableStateFlow(BatteryLiveUi(carHealth = carHealth.record.value.latest))
    val batteryLive: StateFlow<BatteryLiveUi> = _batteryLive.asStateFlow()

    /**
     * Holds default link status until render publishes one built from the polling state and the
     * charging flag.
     */
    private val _link = MutableStateFlow(LinkStatus())
    val link: StateFlow<LinkStatus> = _link.asStateFlow()

    /**
     * Called on every render, so the rows follow the surveyor's current outcomes and whether a
     * survey has run yet.
     */
    private fun capabilityRows(): List<CapabilityWords.Row> =
        CapabilityWords.rows(capabilities.outcomes.value, capabilities.hasSurveyed)

    /**
     * The first value is taken from the survey state at construction. render keeps the flow in
     * step after that.
     */
    private val _capabilityRows = MutableStateFlow(capabilityRows())
    val capabilityRows: StateFlow<List<CapabilityWords.Row>> = _capabilityRows.asStateFlow()

    /** Power flowing into the pack while charging; null without a snapshot. */
    private fun chargingIntoPackKw(snapshot: VehicleSnapshot?): Double? =
        snapshot?.let {
            // Passes on the reported battery power and the traction power converted from watts to
            // kW. For example, 7400 W becomes 7.4 kW. Either value may be null.
            ChargingPower.intoPackKw(
                it.values["batteryPowerKw"],
                it.tractionPowerWatts?.let { watts -> watts / WATTS_PER_KW },
            )
        }

    // ── Connection card ──────────────────────────────────────────────────

    private val _connection = MutableStateFlow(
        ConnectionCard(
            headline = say(Wording.CONNECTION_NOT_CONNECTED),
            detail = say(Wording.CONNECTION_NOT_CONNECTED),
            live = false,
            ageMillis = null,
        ),
    )
    /**
     * Starts as not connected, with the same wording in headline and detail, until the first
     * render fills in the real card.
     */
    val connection: StateFlow<ConnectionCard> = _connection.asStateFlow()

    /**
     * Combines three parts into one phrase: the ADB status, how the helper is currently reached,
     * and where the address table came from. Each when is exhaustive over its enum.
     */
    private fun connectionDetail(): Say {
        // The address book is read once as a snapshot, so the table source used here comes from a
        // single consistent read.
        val transport = addressBook.snapshot()
        return say(
            Wording.CONNECTION_DETAIL,
            adbStatus(),
            when (channel.channelInUse) {
                HelperChannel.NONE -> say(Wording.HELPER_UNREACHABLE)
                HelperChannel.SERVICE_NAME -> say(Wording.HELPER_VIA_SERVICE_NAME)
                HelperChannel.BROADCAST_FALLBACK -> say(Wording.HELPER_VIA_BROADCAST)
            },
            when (transport.source) {
                TableSource.COMPILED_DEFAULTS -> say(Wording.ADDRESSES_BUILT_IN)
                TableSource.RESOLVED_FROM_LIVE_CATALOGUE ->
                    say(Wording.ADDRESSES_FROM_LIVE_CATALOGUE)

                TableSource.RESOLVED_FROM_CACHED_CATALOGUE ->
                    say(Wording.ADDRESSES_FROM_CACHED_CATALOGUE)
            },
        )
    }

    /**
     * Order decides the headline. A transport that is answering comes first, then any last-known
     * snapshot, and only when neither applies does the ADB status explain why. For example, with
     * no snapshot and ADB needing TLS the headline is CONNECTION_NEEDS_TLS. The same ADB status
     * alongside an old snapshot shows last-known instead.
     */
    private fun connectionHeadline(state: VehicleState): Say =
        when {
            state.transportAnswering -> say(Wording.CONNECTION_LIVE)
            state.snapshot != null -> say(Wording.CONNECTION_LAST_KNOWN)
            adb.status == AdbClient.Status.CLASSIC_PORT_CLOSED -> say(Wording.CONNECTION_NO_ADB)
            adb.status == AdbClient.Status.NEEDS_TLS -> say(Wording.CONNECTION_NEEDS_TLS)
            adb.status == AdbClient.Status.NOT_AUTHORISED -> say(Wording.CONNECTION_NOT_AUTHORISED)
            else -> say(Wording.CONNECTION_NOT_CONNECTED)
        }

    // ── Setup card ───────────────────────────────────────────────────────

    private val _setupCard = MutableStateFlow(
        SetupCard(
            headline = SetupPolicy.headline(SetupState.NeverRun),
            detail = SetupPolicy.detail(SetupState.NeverRun),
            running = false,
            needsRun = false,
            reasonToRun = SetupPolicy.reasonToRun(SetupState.NeverRun, "", ""),
        ),
    )
    /**
     * Starts from the NeverRun policy wording with needsRun false. The first render replaces it
     * with the coordinator's actual state.
     */
    val setupCard: StateFlow<SetupCard> = _setupCard.asStateFlow()

    // ── Vehicle ──────────────────────────────────────────────────────────

    val car = cars.car
    val carPhoto = cars.photoUri
    val carPhotoName = cars.photoName

    /** The raw shared read. */
    val vehicleState: StateFlow<VehicleState> = vehicle.state

    /** The chosen car, null until one is chosen. */
    val chosenCar = cars.chosen

    /**
     * Read from the store on every access rather than held as a flow, so the UI sees a new
     * suggestion only when it reads this property again.
     */
    val carSuggestion: CarSuggestion? get() = cars.suggestion

    /** Measured-parameter contribution; switching it refreshes the preview. */
    var contributionEnabled: Boolean
        get() = contributor.settings.enabled
        set(value) {
            // The preview is refreshed after the setting changes so its reason matches the new
            // setting. refreshContributionPreview launches a coroutine, so the card updates
            // shortly after this call rather than within it.
            contributor.setEnabled(value)
            refreshContributionPreview()
        }

    // ── On-request readings ──────────────────────────────────────────────

    private val _onRequest = MutableStateFlow(OnRequestReadings.NONE)
    /**
     * NONE until readOnRequest has been asked. render reads it for the vehicle readout and for the
     * insulation figure.
     */
    val onRequest: StateFlow<OnRequestReadings> = _onRequest.asStateFlow()

    /** Fields seen so far this session. */
    private val _vehicleSeen = MutableStateFlow<Set<VehicleField>>(emptySet())
    /**
     * This set only grows. render adds newly present fields and nothing in this class removes
     * them, so a card stays visible after its field stops reporting.
     */
    val vehicleSeen: StateFlow<Set<VehicleField>> = _vehicleSeen.asStateFlow()

    /** The ordered vehicle-card arrangement and the one-time order hint. */
    val vehicleCardOrder = vehicleLayout.order
    val vehicleOrderHint = vehicleLayout.showOrderHint

    private val _lastCommand = MutableStateFlow<Say?>(null)
    /**
     * Null until the first write returns. After that it holds the description of the most recently
     * returned write report.
     */
    val lastCommand: StateFlow<Say?> = _lastCommand.asStateFlow()

    // ── Diagnostics sheet ────────────────────────────────────────────────

    private val _diagnosticsText = MutableStateFlow<String?>(null)
    /**
     * A non-null value means the sheet is showing. sendSupport sends this exact text while it is
     * set.
     */
    val diagnosticsText: StateFlow<String?> = _diagnosticsText.asStateFlow()

    /** Send-to-support dialog. */
    private val _supportDialog = MutableStateFlow<SupportUi?>(null)
    /**
     * Null means the dialog is closed. Otherwise it holds the composing, sent or failed state.
     */
    val supportDialog: StateFlow<SupportUi?> = _supportDialog.asStateFlow()

    // ── Internal ─────────────────────────────────────────────────────────

    data class Derived(
        val capacity: PackCapacityChoice = PackCapacityChoice.UNSET,
        val historicalKwhPer100: Double = 20.0,
        val timeToFull: ChargeEta? = null,
        val timeTo80: ChargeEta? = null,
        val timeToFullForSoc: Double? = null,
    )

    /**
     * Runs every DERIVED_REFRESH_MILLIS and after a car is chosen. It reads the latest snapshot,
     * decides whether the charge times are stale, stores a new Derived and then renders straight
     * away, so new figures appear without waiting for the next age tick.
     */
    private fun refreshDerived() {
        val snapshot = vehicle.state.value.snapshot
        val soc = snapshot?.soc
        val charging = ChargingNow.of(snapshot)
        // The previous result, kept so the charge times can be reused when SOC has barely moved.
        val current = derived.value
        // The charge times are recomputed when SOC moves at least one percent, or while no time
        // has been worked out yet.
        val socMovedEnough = current.timeToFullForSoc == null ||
            soc == null ||
            current.timeToFull?.millis == null ||
            abs(soc - current.timeToFullForSoc) >= 1.0

        // The derived value is replaced only after both times are worked out. The capacity
        // check inside timeToFull reads the current setting.
        derived.value = Derived(
            capacity = trips.settings.packCapacity,
            historicalKwhPer100 = trips.historicalConsumption(),
            timeToFull = if (socMovedEnough) timeToFull(soc, charging, snapshot)
            else current.timeToFull,
            timeTo80 = if (socMovedEnough) {
                // Uses the same inputs as the full-charge time but with an 80 % target. Both times
                // are recomputed together, so they always refer to the same SOC.
                timeToFull(soc, charging, snapshot, target = EIGHTY_PERCENT)
            } else {
                // Example: times worked out at 54.3 % with SOC now at 54.9 % is a move of 0.6, so
                // both old times stay. A withheld time has no millis, so it is retried on every
                // refresh instead of being held.
                current.timeTo80
            },
            timeToFullForSoc = if (socMovedEnough) soc else current.timeToFullForSoc,
        )
        // Renders at once with the current vehicle state so the new Derived value is shown.
        render(vehicle.state.value)
    }

    /**
     * Returns null when not charging or when SOC is unknown. It returns a withheld figure with its
     * reason when an input is missing, zero when SOC is already at or past the target, and
     * otherwise the trips estimate. The checks run in order, so missing charging power is reported
     * before missing capacity.
     */
    private fun timeToFull(
        soc: Double?,
        charging: Boolean,
        snapshot: VehicleSnapshot?,
        target: Double = FULL_PERCENT,
    ): ChargeEta? {
        if (!charging || soc == null) return null
        // The magnitude of the traction power is used as the charging rate whatever its sign. For
        // example, -11000 W gives 11.0 kW.
        val chargingKw = snapshot?.tractionPowerWatts?.let { abs(it) / WATTS_PER_KW }
        // Zero power is treated the same as power that was not reported. It is a transient gap.
        if (chargingKw == null || chargingKw <= 0.0) {
            return withheld(say(Wording.CHARGE_SPEED_NOT_REPORTED), UnknownKind.TRANSIENT)
        }
        // Capacity is read from the live setting here, not from derived, so a capacity set a
        // moment ago is already used.
        if (trips.settings.packCapacity.kwh == null) {
            return withheld(say(Wording.CHARGE_TIME_NEEDS_CAPACITY), UnknownKind.GATED)
        }
        // Only power strictly above 22 kW counts as DC, so exactly 22.0 kW is AC. For example, 50
        // kW is DC and 11 kW is AC.
        val type = if (chargingKw > AC_CEILING_KW) ChargeType.DC else ChargeType.AC
        // At or past the target there is nothing left to charge, so the result is a zero span with
        // millis 0. For example, SOC 82 % against the 80 % target gives zero.
        if (soc >= target) {
            return ChargeEta(
                figure = Figure.of(Shown.Reading(Say.Span(0L), 0L)),
                millis = 0L,
            )
        }
        // When the trips feature cannot produce an estimate, it is withheld as not worked out.
        val estimate = trips.timeToTarget(soc, target, chargingKw, type)
            ?: return withheld(say(Wording.CHARGE_TIME_NOT_WORKED_OUT), UnknownKind.TRANSIENT)
        // A negative estimate is shown as unknown rather than as a time.
        if (estimate.millis < 0L) {
            return withheld(say(Wording.CHARGE_TIME_UNKNOWN), UnknownKind.TRANSIENT)
        }
        // learned records whether the estimate is mostly learned. The battery card shows this flag
        // for each of the two charge times.
        return ChargeEta(
            figure = Figure.of(Shown.Reading(Say.Span(estimate.millis), 0L)),
            learned = estimate.mostlyLearned,
            millis = estimate.millis,
        )
    }

    /**
     * Keeps the reason alongside the unknown figure so gatedMillis can pass it to the voice
     * figures.
     */
    private fun withheld(reason: Say, kind: UnknownKind): ChargeEta =
        ChargeEta(
            figure = Figure.of(Shown.Unknown(reason, kind)),
            reason = reason,
        )

    /**
     * Converts a charge time into the voice form. It is available when millis is known, and
     * otherwise not yet with the stored reason, or a general not-known reason when there is none.
     */
    private fun gatedMillis(eta: ChargeEta): Gated<Long> =
        eta.millis?.let { Gated.Available(it) } ?: Gated.NotYet(eta.reason ?: say(Wording.NOT_KNOWN))

    private fun liveFigure(progress: LiveProgress, amount: Say?, notYet: Wording): Shown =
        TripsText.liveFigure(progress, amount, say(notYet))

    /**
     * Separates two cases: no snapshot at all shows not connected, while a snapshot that lacks
     * this value is a transient unknown.
     */
    private fun notReported(state: VehicleState): Shown =
        if (state.snapshot == null) {
            Absence.NOT_CONNECTED
        } else {
            Shown.Unknown(say(Wording.CAR_NOT_REPORTING_THIS), UnknownKind.TRANSIENT)
        }

    /**
     * Rebuilds every output flow from one VehicleState and the current Derived value. It is called
     * from four collector coroutines on IO and from refreshDerived, so calls can overlap. Each
     * flow receives a complete new value on every call.
     */
    private fun render(state: VehicleState) {
        // One clock read per render, so every age below refers to the same instant.
        val nowMillis = System.currentTimeMillis()
        val snapshot = state.snapshot
        val health = derived.value
        val capacity = health.capacity
        // When no age is known, readings are shown as zero milliseconds old.
        val age = state.ageMillis(nowMillis) ?: 0L

        // A present reading with its age, or why it is missing.
        fun reading(value: Say?): Shown =
            if (value != null) Shown.Reading(value, age) else notReported(state)

        // Range is estimated from SOC, the capacity choice and historical consumption. It is also
        // passed to voice, but only while a snapshot exists.
        val rangeEstimate = liveRange.estimate(snapshot?.soc, capacity, health.historicalKwhPer100)
        val liveTrip = trips.liveProgress()

        // Charging times are shown only while charging.
        val charging = ChargingNow.of(snapshot)
        // Derived keeps the old times after charging stops. These lines hide them unless the car
        // is charging now.
        val timeToFull = if (charging) health.timeToFull else null
        val timeTo80 = if (charging) health.timeTo80 else null
        // Voice receives the range only while a snapshot exists, and the charge times only while
        // charging, each as gated millis.
        voiceFigures.set(
            DerivedFigures(
                rangeEstimate.takeIf { snapshot != null },
                timeTo80?.let { gatedMillis(it) },
                timeToFull?.let { gatedMillis(it) },
            ),
        )

        val recordedWarnings = carHealth.record.value.latest
        // With no recorded warning this counts as the current drive. Otherwise the health log
        // decides by comparing the record with the drive start time.
        val thisDrive = recordedWarnings == null || CarHealthLog.isFromThisDrive(
            recordedWarnings,
            carHealth.driveStartedAtMillis.value,
        )
        // Passed alongside SOC and capacity to both the energy-left figure and the effective
        // capacity.
        val warningTapPercent = recordedWarnings?.percent

        // Without a snapshot this shows not connected. Otherwise it is a gated kWh figure, or the
        // capacity caveat when the kWh cannot be worked out.
        val energyLeft = if (snapshot == null) {
            Figure.of(Absence.NOT_CONNECTED)
        } else {
            Figure.gated(
                EnergyLeft.INSTANCE.kwh(snapshot.soc, capacity.kwh, warningTapPercent),
                { kwh -> Units.kwh(kwh) },
                { _ -> CapacityPresentation.caveat(capacity) },
            )
        }
        // Built the same way as energy left, from the range estimate in km, with the same capacity
        // caveat when the estimate is not available.
        val rangeFigure = if (snapshot == null) {
            Figure.of(Absence.NOT_CONNECTED)
        } else {
            Figure.gated(
                rangeEstimate,
                { estimate -> Units.range(estimate.km) },
                { _ -> CapacityPresentation.caveat(capacity) },
            )
        }
        // Read once and reused for the regenerating check and for the battery card's power figure.
        val batteryPowerKw = snapshot?.values?.get("batteryPowerKw")

        // The arguments are positional, so their order must match HomeUi's parameters. The power
        // into the pack is filled in only while charging. Live-trip consumption is worked out per
        // 100 km from the trip's energy and distance, and shown only if Consumption accepts it.
        _home.value = HomeUi(
            snapshot != null,
            reading(Units.soc(snapshot?.soc)),
            Units.socFraction(snapshot?.soc),
            Units.socRounded(snapshot?.soc),
            charging,
            if (charging) Units.kw(chargingIntoPackKw(snapshot)) else null,
            timeTo80?.figure,
            timeToFull?.figure,
            rangeFigure,
            energyLeft,
            reading(Units.kmh(snapshot?.speedKmh)),
            reading(Units.signedKw(snapshot?.values?.get("batteryPowerKw"))),
            reading(Units.odometerKm(snapshot?.odometerKm)),
            reading(Units.celsiusWhole(snapshot?.values?.get("outsideTempC"))),
            reading(Units.celsiusWhole(snapshot?.values?.get("cabinTempC"))),
            reading(Units.volts(snapshot?.auxVoltage)),
            reading(Units.celsiusWhole(snapshot?.meanCellTempC)),
            snapshot?.auxVoltage,
            snapshot?.meanCellTempC,
            liveTrip,
            TripsText.liveGap(liveTrip),
            liveFigure(liveTrip, Units.km(liveTrip.distanceKm), Wording.NOT_REPORTED_YET),
            liveFigure(liveTrip, Units.kwh(liveTrip.energyKwh), Wording.NOT_REPORTED_YET),
            TripsText.liveElapsed(liveTrip),
            liveFigure(
                liveTrip,
                Units.consumption(
                    Consumption.accept(Consumption.per100(liveTrip.energyKwh, liveTrip.distanceKm)),
                ),
                Wording.NOT_WORKED_OUT_YET,
            ),
            capacity,
            capacity.needsAttention,
            recordedWarnings,
            thisDrive,
        )

        // The vehicle card shows the fields seen so far this session.
        val visible = VehicleReadout.of(state, _onRequest.value, recordedWarnings?.percent, capacity.kwh)
        // A new set is assigned only when some present field is not already in the seen set.
        val presentNow = VehicleField.present(visible)
        if (!_vehicleSeen.value.containsAll(presentNow)) _vehicleSeen.value += presentNow

        // Moving while power flows back into the pack beyond the floor.
        val regenerating = !charging &&
            carMoving(snapshot?.values?.get("speedKmh"), liveTrip.inProgress) &&
            batteryPowerKw != null && batteryPowerKw < -REGEN_FLOOR_KW
        // Cell voltages are read once so the raw values and their formatted readings come from the
        // same numbers.
        val cellVoltageMin = snapshot?.values?.get("cellVoltageMinV")
        val cellVoltageMax = snapshot?.values?.get("cellVoltageMaxV")
        // Regenerating needs a known battery power below minus REGEN_FLOOR_KW. At 40 km/h and not
        // charging, -3.2 kW counts and -0.3 kW does not. This card shows the power's magnitude,
        // uses NEVER_READ for charging power when not charging, and takes insulation from the
        // on-request readings.
        _batteryLive.value = BatteryLiveUi(
            snapshot != null,
            reading(Units.soc(snapshot?.soc)),
            Units.socRounded(snapshot?.soc),
            Units.socFraction(snapshot?.soc),
            charging,
            reading(Units.kw(batteryPowerKw?.let { abs(it) })),
            regenerating,
            if (charging) reading(Units.kw(chargingIntoPackKw(snapshot))) else Absence.NEVER_READ,
            timeToFull?.figure,
            timeTo80?.figure,
            timeTo80?.learned == true,
            timeToFull?.learned == true,
            liveTrip.inProgress,
            rangeFigure,
            energyLeft,
            capacity.kwh,
            PackCapacity.effective(capacity.kwh, warningTapPercent),
            reading(Units.voltsWhole(snapshot?.values?.get("hvVoltageV"))),
            recordedWarnings,
            thisDrive,
            snapshot?.values?.get("cellTempMinC"),
            snapshot?.values?.get("cellTempMaxC"),
            snapshot?.meanCellTempC,
            reading(Units.celsius(snapshot?.meanCellTempC)),
            cellVoltageMin,
            cellVoltageMax,
            reading(Units.volts(cellVoltageMin)),
            reading(Units.volts(cellVoltageMax)),
            snapshot?.auxVoltage,
            reading(Units.volts(snapshot?.auxVoltage)),
            _onRequest.value.values["insulationKohm"]?.valueOrNull(),
        )

        // Link status comes from whether the repository is polling and whether the transport is
        // answering.
        val linkStatus = LiveStatus.of(vehicle.polling, state.transportAnswering)
        // The card's age uses the same nowMillis as the readings above, so the ages shown agree.
        _connection.value = ConnectionCard(
            headline = connectionHeadline(state),
            detail = connectionDetail(),
            live = state.transportAnswering,
            ageMillis = state.ageMillis(nowMillis),
        )
        _link.value = LinkStatus(linkStatus, charging)

        // Headline and detail come from the policy applied to this single read of the setup state.
        // needsRun and reasonToRun are asked of the coordinator on every render.
        val setupValue = setup.state.value
        _capabilityRows.value = capabilityRows()
        _setupCard.value = SetupCard(
            headline = SetupPolicy.headline(setupValue),
            detail = SetupPolicy.detail(setupValue),
            running = setupValue is SetupState.Running,
            needsRun = setup.needsRun(),
            reasonToRun = setup.reasonToRun(),
        )
    }

    /**
     * Describes a write's outcome: refused with its reason, or dispatched with
     * its outcome, status and verification.
     */
    private fun describe(report: WriteReport): Say =
        when (report) {
            is WriteReport.Refused ->
                say(Wording.COMMAND_REFUSED, verbatim(report.action), report.detail)

            is WriteReport.Dispatched -> {
                // Each write outcome has its own wording, and this exhaustive when requires a
                // wording for any new outcome.
                val outcome = when (report.outcome) {
                    WriteOutcome.REAL -> say(Wording.COMMAND_OUTCOME_REAL)
                    WriteOutcome.NO_OP -> say(Wording.COMMAND_OUTCOME_NO_OP)
                    WriteOutcome.PERMANENTLY_DENIED -> say(Wording.COMMAND_OUTCOME_DENIED)
                    WriteOutcome.TRANSIENT -> say(Wording.COMMAND_OUTCOME_TRANSIENT)
                }
                // Verification is described separately from the outcome, so a real write can still
                // be shown as contradicted.
                val verification = when (report.verification) {
                    Verification.NO_EVIDENCE -> say(Wording.COMMAND_VERIFIED_NO_EVIDENCE)
                    Verification.CONFIRMED -> say(Wording.COMMAND_VERIFIED_CONFIRMED)
                    Verification.CONTRADICTED -> say(Wording.COMMAND_VERIFIED_CONTRADICTED)
                }
                // The action and status are shown verbatim, with the status as its toString text,
                // between the worded outcome and the verification.
                say(
                    Wording.COMMAND_DISPATCHED,
                    verbatim(report.action),
                    outcome,
                    verbatim(report.status.toString()),
                    verification,
                )
            }
        }

    /**
     * Cleared by dismissDiagnostics. While it is set, showDiagnostics appends its description to
     * the base.
     */
    private val _selfTest = MutableStateFlow<SelfTestReport?>(null)
    val selfTest: StateFlow<SelfTestReport?> = _selfTest.asStateFlow()

    /**
     * Set before the self-test launches and reset in finally, so runHelperSelfTest ignores a
     * second request while one is running.
     */
    private val _selfTestRunning = MutableStateFlow(false)
    val selfTestRunning: StateFlow<Boolean> = _selfTestRunning.asStateFlow()

    /**
     * Null until refreshContributionPreview first completes.
     */
    private val _contributionPreview = MutableStateFlow<ContributionCard?>(null)
    val contributionPreview: StateFlow<ContributionCard?> =
        _contributionPreview.asStateFlow()

    // Started only after every flow above exists.
    init {
        // Each collector re-renders when its source changes. render always reads
        // vehicle.state.value, so a setup or health change is shown with the latest vehicle read.
        // All five coroutines run on IO until viewModelScope is cancelled.
        viewModelScope.launch(Dispatchers.IO) {
            vehicle.state.collect { render(it) }
        }
        viewModelScope.launch(Dispatchers.IO) {
            setup.state.collect { render(vehicle.state.value) }
        }
        viewModelScope.launch(Dispatchers.IO) {
            carHealth.record.collect { render(vehicle.state.value) }
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Re-renders once a second even without new data, so shown ages keep counting up.
            while (true) {
                delay(AGE_TICK_MILLIS)
                render(vehicle.state.value)
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                // Refreshes first and then waits, so derived figures are worked out once at
                // start-up rather than after fifteen seconds.
                refreshDerived()
                delay(DERIVED_REFRESH_MILLIS)
            }
        }
    }

    // ── Actions ──────────────────────────────────────────────────────────

    fun chooseCar(entry: CarEntry) {
        // The choice is stored at once. The trips model and capacity are then updated on IO, and
        // derived is refreshed so charge times use the new capacity.
        cars.choose(entry)
        viewModelScope.launch(Dispatchers.IO) {
            // The generic catalogue entry clears the model name to null.
            trips.setCarModel(if (entry == CarCatalogue.GENERIC) null else entry.name)
            // A capacity the user confirmed is never replaced by the published one.
            if (trips.settings.packCapacity.source != CapacitySource.CONFIRMED_BY_USER) {
                // Fills in the entry's published single-pack size. This runs for any capacity
                // source other than one the user confirmed.
                trips.settings.fillPublishedCapacity(entry.singlePackSizeKwh)
            }
            refreshDerived()
        }
    }

    /**
     * Clears the text, the base and the self-test together, so the next open must rebuild the base
     * before anything is shown.
     */
    fun dismissDiagnostics() {
        _diagnosticsText.value = null
        diagnosticsBase = null
        _selfTest.value = null
    }

    fun dismissSupport() {
        _supportDialog.value = null
    }

    /**
     * Runs on the caller's thread, unlike setCarPhoto, which saves on IO.
     */
    fun loadCarPhoto(uri: Uri): Bitmap? = cars.loadPhoto(uri)

    fun moveVehicleCard(moved: VehicleCard, target: VehicleCard) {
        vehicleLayout.move(moved, target)
    }

    fun openSupport() {
        // false means the note has not been sent yet. sendSupport sets the flag to true while the
        // send runs.
        _supportDialog.value = SupportUi.Composing(false)
    }

    fun perform(action: String, value: Int, confirmed: Boolean = false) {
        viewModelScope.launch {
            // Marked as a user command. confirmed defaults to false and is passed through to the
            // writer unchanged.
            val report = writer.perform(action, value, CommandOrigin.USER, confirmed)
            // Each write replaces the last description when it returns, so after two quick writes
            // whichever finishes last is shown.
            _lastCommand.value = describe(report)
        }
    }

    fun readOnRequest() {
        // A second request while a read is in progress is ignored.
        if (_onRequest.value.reading) return
        // The reading flag is set before launching, so a tap arriving before the coroutine starts
        // is also ignored.
        _onRequest.value = _onRequest.value.copy(reading = true)
        viewModelScope.launch {
            val readings = vehicle.readOnce(VehicleSections.INSTANCE.getON_REQUEST_NAMES())
            // Stores the readings with the time they arrived and clears the reading flag. The next
            // render picks them up for the vehicle and battery cards.
            _onRequest.value = OnRequestReadings(readings, System.currentTimeMillis(), false)
        }
    }

    fun refreshContributionPreview() {
        viewModelScope.launch {
            // Ready gets a fixed wording, while NotPossible carries its own reason. Either way,
            // the preview is fetched after the decision.
            val reason = when (val decision = contributor.decide()) {
                is ContributionDecision.Ready -> say(Wording.CONTRIBUTION_READY)
                is ContributionDecision.NotPossible -> decision.reason
            }
            _contributionPreview.value = ContributionCard(reason, contributor.preview())
        }
    }

    fun refreshDiagnostics() {
        viewModelScope.launch {
            // The base is rebuilt before it is shown, because showDiagnostics returns early while
            // no base exists.
            buildDiagnosticsBase()
            showDiagnostics()
        }
    }

    fun removeCarPhoto() {
        viewModelScope.launch(Dispatchers.IO) {
            cars.removePhoto()
        }
    }

    fun retryHelper() {
        viewModelScope.launch {
            // Forgets the current ADB state before asking the supervisor to converge with true.
            adb.forget()
            supervisor.converge(true)
        }
    }

    fun runHelperSelfTest() {
        // Ignored while a self-test is already running.
        if (_selfTestRunning.value) return
        _selfTestRunning.value = true
        viewModelScope.launch {
            try {
                _selfTest.value = supervisor.selfTest()
                // Re-publishes the sheet with the report appended. This has no effect if no base
                // has been built.
                showDiagnostics()
            } finally {
                // Reset even when the self-test throws, so the button becomes usable again.
                _selfTestRunning.value = false
            }
        }
    }

    fun runSetup() {
        viewModelScope.launch {
            // Changes to the setup state reach the card through the setup.state collector started
            // in init.
            setup.run()
        }
    }

    fun sendSupport(note: String?) {
        val current = _supportDialog.value
        // Ignored while a send is already in progress.
        if (current is SupportUi.Composing && current.sending) return
        _supportDialog.value = SupportUi.Composing(true)
        viewModelScope.launch {
            // The shown diagnostics if open, otherwise a freshly built base.
            val bundle = _diagnosticsText.value ?: run {
                buildDiagnosticsBase()
                diagnosticsBase ?: ""
            }
            val result = supportSender.send(bundle, note)
            // The sent code or the failure outcome and status code replace the composing state.
            _supportDialog.value = when (result) {
                is SupportSender.Result.Sent -> SupportUi.Sent(result.code)
                is SupportSender.Result.Failed -> SupportUi.Failed(result.outcome, result.statusCode)
            }
        }
    }

    fun setCarPhoto(uri: Uri, done: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            // The photo is saved on IO, and done is then called back on viewModelScope's main
            // dispatcher with whether the save succeeded.
            val saved = withContext(Dispatchers.IO) { cars.setPhoto(uri) }
            done(saved)
        }
    }

    // ── Constants ────────────────────────────────────────────────────────

    private companion object {
        /**
         * The number of trips decision-trace entries requested for diagnostics.
         */
        const val DECISION_TRACE_LINES = 200
        /**
         * Battery power must fall below minus this value, in kW, for the car to count as
         * regenerating.
         */
        const val REGEN_FLOOR_KW = 0.5

        /** How often the derived charge figures are refreshed. */
        const val DERIVED_REFRESH_MILLIS = 15_000L

        /** How often the shown readings' age is refreshed. */
        const val AGE_TICK_MILLIS = 1_000L
        /**
         * Targets in percent: FULL_PERCENT is the default target of timeToFull, and EIGHTY_PERCENT
         * is used for the time to 80 %.
         */
        const val FULL_PERCENT = 100.0
        const val EIGHTY_PERCENT = 80.0
        /** Charging power above this counts as DC charging. */
        const val AC_CEILING_KW = 22.0
        /**
         * Divides a watt reading to give kW, for example 11000 W becomes 11.0 kW.
         */
        const val WATTS_PER_KW = 1_000.0
    }
}

/**
 * Whether the car is moving: a known speed decides, otherwise the given flag does.
 */
fun carMoving(speedKmh: Double?, moving: Boolean): Boolean =
    if (speedKmh != null) speedKmh > 0.0 else moving
