package dev.landarex.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.landarex.car.DiagnosticsStore
import dev.landarex.car.SupportSender
import dev.landarex.core.licence.ActivationProblem
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.licence.KeyParse
import dev.landarex.core.licence.KeyProblem
import dev.landarex.core.licence.LicenceKey
import dev.landarex.core.licence.Validity
import dev.landarex.core.licence.Vin
import dev.landarex.core.licence.VinCheck
import dev.landarex.core.licence.VinProblem
import dev.landarex.core.licence.VinSearchResult
import dev.landarex.core.licence.VinSearchTrigger
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State and actions for the activation screen: the licence key, the car's VIN (read from the
 * car or typed by the driver) and the support bundle.
 */
class ActivationViewModel(
    private val licence: LicenceManager,
    private val gate: LicenceGate,
    private val diagnostics: DiagnosticsStore,
    private val supportSender: SupportSender,
) : ViewModel() {

    // ------------------------------------------------------------------------
    // Support bundle
    // ------------------------------------------------------------------------

    private val _support = MutableStateFlow<SupportUi?>(null)
    val support: StateFlow<SupportUi?> = _support.asStateFlow()

    /**
     * Send the bundle: the diagnostics report plus the licence dump for the current gate
     * state and features, with the driver's note.
     */
    fun sendSupport(note: String) {
        if (!gate.allows(GatedEntry.SUPPORT_BUNDLE)) return
        // A send already in flight (Composing with sending = true) is ignored, so repeated taps
        // cannot post the bundle twice.
        if ((_support.value as? SupportUi.Composing)?.sending == true) return

        // This is marked as sending before the coroutine starts, so the guard above already sees
        // it on the next tap.
        _support.value = SupportUi.Composing(true)
        viewModelScope.launch {
            val text =
                diagnostics.build().render() + "\n\n" +
                    licence.dump(gate.state.value, gate.features.value).render()

            // Either result replaces the composing state; there is no path that leaves it showing
            // as sending.
            _support.value = when (val result = supportSender.send(text, note)) {
                is SupportSender.Result.Sent -> SupportUi.Sent(result.code)
                is SupportSender.Result.Failed ->
                    SupportUi.Failed(result.outcome, result.statusCode)
            }
        }
    }

    fun dismissSupport() { _support.value = null }

    fun openSupport() { _support.value = SupportUi.Composing(false) }

    /** Why the VIN is being typed rather than read. */
    enum class TypedBecause {
        /** The driver chose to type it. */
        CHOSEN,

        /** The search ran but found no VIN. */
        NOT_FOUND,

        /** No helper was available to read the VIN. */
        NO_HELPER,
    }

    /** Which step of the VIN section is showing. */
    enum class VinStep { SEARCHING, FOUND, TYPING }

    data class Ui(
        val key: String = "",
        val keyProblem: KeyProblem? = null,

        val vinStep: VinStep = VinStep.SEARCHING,
        /** A search is running. */
        val searching: Boolean = true,
        /** What the search returned, if anything. */
        val foundVin: String? = null,
        val foundSource: String? = null,
        val typedBecause: TypedBecause = TypedBecause.CHOSEN,
        val typedVin: String = "",
        val vinProblem: VinProblem? = null,

        val checkDigitWarning: Boolean = false,
        val checkDigitConfirmed: Boolean = false,

        val busy: Boolean = false,
        /** Why the last activation failed. */
        val problem: ActivationProblem? = null,
        val problemStatus: Int? = null,
        val activated: Boolean = false,
    )

    val licenceStatus = licence.status

    val gateState = gate.state

    /**
     * This starts in the searching step because init begins a search straight away.
     */
    private val _ui = MutableStateFlow(
        Ui(
            vinStep = VinStep.SEARCHING,
            searching = true,
        )
    )
    val ui: StateFlow<Ui> = _ui.asStateFlow()

    /** The running VIN search; a new search cancels it. */
    private var search: Job? = null

    init {
        // Opening the screen starts a VIN search.
        read(VinSearchTrigger.ACTIVATION_SCREEN, false)
    }

    /** Search the car for its VIN, replacing any search still running. */
    private fun read(trigger: VinSearchTrigger, freshConnect: Boolean) {
        // A newer search replaces an older one, so a late result from the old search cannot
        // overwrite the state.
        search?.cancel()
        _ui.update { it.copy(vinStep = VinStep.SEARCHING, searching = true, problem = null) }

        search = viewModelScope.launch {
            // The gate is asked each time a search starts, not once per screen.
            val allowed = gate.allows(GatedEntry.ACTIVATION_HELPER)
            when (val result = licence.searchCarVin(allowed, trigger, freshConnect)) {
                is VinSearchResult.Found -> _ui.update {
                    it.copy(
                        vinStep = VinStep.FOUND,
                        searching = false,
                        foundVin = result.vin,
                        foundSource = result.source,
                        vinProblem = null,
                        checkDigitWarning = false,
                    )
                }

                is VinSearchResult.NoHelper -> _ui.update { it.typing(TypedBecause.NO_HELPER) }

                is VinSearchResult.NotFound -> _ui.update { it.typing(TypedBecause.NOT_FOUND) }
            }
        }
    }

    /** Read the VIN again on request. */
    fun readVin() { read(VinSearchTrigger.READ_BUTTON, true) }

    /** Switch from searching to typing the VIN. */
    fun typeVin() {
        if (_ui.value.vinStep != VinStep.SEARCHING) return
        _ui.update { it.copy(vinStep = VinStep.TYPING, typedBecause = TypedBecause.CHOSEN, problem = null) }
    }

    /** Whether the driver accepts a typed VIN whose check digit does not match. */
    fun confirmCheckDigit(confirmed: Boolean) =
        _ui.update { it.copy(checkDigitConfirmed = confirmed) }

    /**
     * Move to typing the VIN. If nothing has been typed yet and the licence holds a VIN that was
     * entered manually, that VIN fills the field.
     */
    private fun Ui.typing(because: TypedBecause): Ui {
        // Only a VIN bound with source "manual" is offered for prefill; a VIN that was read from
        // the car is not.
        val held = licence.status.value
            .takeIf { it.boundVinSource == "manual" }
            ?.boundVin

        // Text the driver has already typed is never replaced by the held VIN.
        if (typedVin.isNotEmpty() || held == null) return copy(
            vinStep = VinStep.TYPING, searching = false, typedBecause = because,
        )

        val check = Vin.check(held)

        // A held VIN with a wrong check digit counts as already confirmed, so activating does not
        // ask about it again.
        return copy(
            vinStep = VinStep.TYPING,
            searching = false,
            typedBecause = because,
            typedVin = held,
            checkDigitWarning = check is VinCheck.CheckDigitMismatch,
            checkDigitConfirmed = check is VinCheck.CheckDigitMismatch,
        )
    }

    /**
     * Editing the key clears both the key problem and the last activation problem.
     */
    fun onKey(text: String) {
        _ui.update {
            it.copy(
                // Input is cut to the maximum length.
                key = text.take(KEY_INPUT_MAX),
                keyProblem = null,
                problem = null,
            )
        }
    }

    fun onVin(text: String) {
        // The text is cut before checking, so the warning always matches the text that is kept.
        val typed = text.take(VIN_INPUT_MAX)

        _ui.update {
            it.copy(
                typedVin = typed,
                vinProblem = null,
                checkDigitWarning = Vin.check(typed) is VinCheck.CheckDigitMismatch,
                checkDigitConfirmed = false,
                problem = null,
            )
        }
    }

    /**
     * Activate with the entered key and the found or typed VIN. Key and VIN problems are both
     * reported; the request is sent only when the key and a VIN with its source are available.
     */
    fun activate() {
        val state = _ui.value
        if (state.busy) return

        // The key is checked without returning early, so a bad key and a bad VIN are flagged in
        // the same tap.
        val key = when (val parsed = LicenceKey.parse(state.key)) {
            is KeyParse.Ok -> parsed.key
            is KeyParse.Bad -> {
                _ui.update { it.copy(keyProblem = parsed.problem) }
                null
            }
        }

        val (vin, vinSource) = when (state.vinStep) {
            // No VIN yet while the search is running.
            VinStep.SEARCHING -> null to null

            VinStep.FOUND -> state.foundVin to state.foundSource

            // A typed VIN with a wrong check digit needs the driver's confirmation.
            VinStep.TYPING -> when (val typed = Vin.check(state.typedVin)) {
                is VinCheck.Malformed -> {
                    _ui.update { it.copy(vinProblem = typed.problem) }
                    null to null
                }

                is VinCheck.CheckDigitMismatch -> {
                    // If the mismatch is not accepted, the warning is raised and nothing is sent
                    // until the driver confirms.
                    if (typed.acceptsTyped(state.checkDigitConfirmed)) {
                        typed.vin to "manual"
                    } else {
                        _ui.update { it.copy(checkDigitWarning = true) }
                        null to null
                    }
                }

                is VinCheck.Valid -> typed.vin to "manual"
            }
        }

        // Each problem was recorded above; nothing is sent unless the key, the VIN and its source
        // are all present.
        if (key == null || vin == null || vinSource == null) return

        // The busy flag is set before launching, so the busy check at the top blocks a second
        // request.
        _ui.update { it.copy(busy = true, problem = null, problemStatus = null) }

        viewModelScope.launch {
            when (val result = licence.activate(key, vin, vinSource)) {
                is LicenceManager.Activation.Done -> _ui.update {
                    // A finished request with a validity other than Valid leaves activated false
                    // and sets no problem.
                    it.copy(busy = false, activated = result.validity is Validity.Valid)
                }

                is LicenceManager.Activation.Failed -> _ui.update {
                    it.copy(
                        busy = false,
                        problem = result.problem,
                        problemStatus = result.status,
                    )
                }
            }
        }
    }

    /** Ask the licence manager to check the licence again. */
    fun checkAgain() {
        if (_ui.value.busy) return
        // Like activation, this is blocked while busy. The outcome is not stored here; it arrives
        // through licenceStatus.
        _ui.update { it.copy(busy = true, problem = null) }
        viewModelScope.launch {
            licence.check()
            // Busy is cleared once the check returns, whatever its result.
            _ui.update { it.copy(busy = false) }
        }
    }

    private companion object {
        /** Longest key input the screen keeps. */
        const val KEY_INPUT_MAX = 40

        /** Longest VIN input the screen keeps. */
        const val VIN_INPUT_MAX = 24
    }
}
