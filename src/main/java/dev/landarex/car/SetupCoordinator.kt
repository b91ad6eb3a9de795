package dev.landarex.car

import android.util.Log
import dev.landarex.adb.AdbClient
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.param.AddressOrigin
import dev.landarex.core.param.DefaultParams
import dev.landarex.core.setup.SetupFailure
import dev.landarex.core.setup.SetupPolicy
import dev.landarex.core.setup.SetupStage
import dev.landarex.core.setup.SetupState
import dev.landarex.core.shell.CommandDelivery
import dev.landarex.core.shell.ShellCommand
import dev.landarex.core.text.Say
import dev.landarex.core.text.Trace
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * Sets up the link to this car, stage by stage ([SetupStage]): reach ADB, start the helper,
 * read the catalogue, match the parameter addresses, survey the capabilities. The outcome is
 * kept in [HelperPrefs] and published as [state]; [SetupPolicy] words it.
 */
class SetupCoordinator(
    private val prefs: HelperPrefs,
    private val adb: AdbClient,
    private val supervisor: HelperSupervisor,
    private val catalogues: CatalogueRepository,
    private val resolver: AddressResolutionRunner,
    private val addressBook: AddressBook,
    private val surveyor: CapabilitySurveyor,
) {
    /** Held for a whole run, so two runs never interleave. */
    private val running = Mutex()

    private val _state = MutableStateFlow(prefs.setupState)
    val state: StateFlow<SetupState> = _state.asStateFlow()

    /** Whether the recorded run no longer holds for this firmware and app build. */
    fun needsRun(): Boolean =
        SetupPolicy.needsRun(_state.value, catalogues.firmwareFingerprint, APP_BUILD)

    /** Why a run would be made now. */
    fun reasonToRun(): Say =
        SetupPolicy.reasonToRun(_state.value, catalogues.firmwareFingerprint, APP_BUILD)

    /**
     * One setup run. A run already under way is not joined by a second; the caller gets the
     * current state back.
     */
    suspend fun run(): SetupState {
        if (!running.tryLock()) return _state.value
        try {
            val result = try {
                stages()
            } catch (e: Throwable) {
                // A run that did not finish leaves the last recorded outcome in place.
                _state.value = prefs.setupState
                throw e
            }
            prefs.setupState = result
            _state.value = result
            Log.i(TAG, SetupPolicy.diagnosticLine(result))
            return result
        } finally {
            running.unlock()
        }
    }

    private suspend fun stages(): SetupState {
        stage(SetupStage.CONNECTING_TO_ADB)
        val adbAnswer = adb.deliver(ShellCommand.getProperty(FINGERPRINT_PROPERTY), ADB_TIMEOUT_MS)
        if (adbAnswer is CommandDelivery.NotDelivered) {
            return failed(SetupFailure.NO_ADB, adbAnswer.reason, adb.status.name)
        }

        stage(SetupStage.STARTING_HELPER)
        supervisor.converge(force = true)
        if (supervisor.helperFor(HelperOp.CATALOGUE) == null) {
            val last = prefs.lastStartFailure
            return failed(SetupFailure.NO_HELPER, last?.failure?.name, last?.detail)
        }

        stage(SetupStage.READING_CATALOGUE)
        val catalogue = catalogues.refresh()
        if (catalogue.isEmpty) return failed(SetupFailure.NO_CATALOGUE, catalogues.origin)

        stage(SetupStage.MATCHING_ADDRESSES)
        if (!resolver.attempt()) return failed(SetupFailure.PROBES_INCONCLUSIVE, resolver.lastOutcome)

        stage(SetupStage.SURVEYING_CAPABILITIES)
        surveyor.survey()

        val table = addressBook.snapshot()
        return SetupState.Succeeded(
            firmwareFingerprint = catalogues.firmwareFingerprint,
            appBuildIdentity = APP_BUILD,
            atMillis = System.currentTimeMillis(),
            symbolsReported = catalogue.reportedSymbolCount,
            symbolsUsable = catalogues.usableSymbolCount,
            parametersMatched = table.params.count { it.origin == AddressOrigin.CAR_CATALOGUE },
            parametersTotal = DefaultParams.ALL.size,
            deviceIdsRead = catalogue.devices.size,
        )
    }

    private fun stage(stage: SetupStage) {
        _state.value = SetupState.Running(stage)
    }

    private fun failed(reason: SetupFailure, vararg detail: String?): SetupState =
        SetupState.Failed(
            firmwareFingerprint = catalogues.firmwareFingerprint,
            atMillis = System.currentTimeMillis(),
            reason = reason,
            detail = Trace.of(*detail),
        )

    private companion object {
        const val TAG = "SetupCoordinator"
        const val APP_BUILD = "47/1.1.30/v1.1.27-113-ga8441ac86a0c"
        const val FINGERPRINT_PROPERTY = "ro.build.fingerprint"
        const val ADB_TIMEOUT_MS = 10_000L
    }
}
