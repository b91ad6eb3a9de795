package dev.landarex.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.landarex.core.cluster.Priv
import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.language.LocaleExperiment
import dev.landarex.core.language.LocaleExperiment.Mechanism
import dev.landarex.core.language.LocaleExperiment.Outcome
import dev.landarex.language.HeadUnitLanguagePort
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives the head-unit-language screen: a manual experiment, not a setting.
 *
 * Everything privileged goes over [HeadUnitLanguagePort]; this class never builds
 * an `adb` command and never sees a command string.
 */
class HeadUnitLanguageViewModel(
    private val port: HeadUnitLanguagePort,
) : ViewModel() {

    private val _ui = MutableStateFlow(HeadUnitLanguageUi())
    val ui: StateFlow<HeadUnitLanguageUi> = _ui.asStateFlow()

    /** Acknowledge the warning; [tryRussian] does nothing until this is done. */
    fun acknowledgeWarning() {
        _ui.value = _ui.value.copy(warned = true)
    }

    /** Dismiss the verdict and start over. */
    fun reset() {
        // Keeps the acknowledgement, so starting over does not ask for it again.
        _ui.value = HeadUnitLanguageUi(warned = _ui.value.warned)
    }

    // ── reads ─────────────────────────────────────────────────────────

    /**
     * Capture the whole surface, together with the vendor language services and
     * whether the system lists Russian.
     */
    fun capture() {
        if (_ui.value.busy) return
        // Set before launching, so a second tap while the coroutine runs returns at the guard
        // above.
        _ui.value = _ui.value.copy(busy = true)
        viewModelScope.launch {
            val captured = port.capture()
            val services = port.vendorLanguageServices()

            _ui.value = _ui.value.copy(
                busy = false,
                before = (captured as? Priv.Ok)?.value,
                // A fresh capture supersedes any verdict from before.
                after = null,
                outcome = when (captured) {
                    is Priv.Failure -> Outcome.HELPER_UNREACHABLE
                    else -> null
                },
                russianListed = port.systemListsRussian(),
                vendorCandidates = when (services) {
                    is Priv.Ok -> services.value
                    else -> emptyList()
                },
                journal = if (captured is Priv.Failure) {
                    listOf("capture: ${(captured as Priv.Failure).detail}")
                } else {
                    emptyList()
                },
                restored = false,
            )
        }
    }

    // ── mutations ─────────────────────────────────────────────────────

    /**
     * Walk [LocaleExperiment.ATTEMPT_ORDER], capturing again after each mechanism
     * and stopping as soon as the captured config reads Russian.
     */
    fun tryRussian() {
        // A baseline capture is required; without it there is nothing to classify against.
        val before = _ui.value.before ?: return
        if (_ui.value.busy || !_ui.value.warned) return
        _ui.value = _ui.value.copy(busy = true)

        viewModelScope.launch {
            val journal = mutableListOf<String>()
            // Starts true. Only a non-refused failure or a failed re-capture clears it, so a run
            // where every mechanism was refused still counts as switched.
            var switched = true
            // Starts at the baseline, so if no re-capture succeeds the verdict compares the
            // baseline with itself.
            var observed = before

            for (mechanism in LocaleExperiment.ATTEMPT_ORDER) {
                val result = when (mechanism) {
                    Mechanism.CONFIG_UPDATE -> port.configUpdate("ru-RU")
                    Mechanism.PERSIST_PROPERTY -> port.setPersistLocale("ru-RU")
                    // Nothing is invoked for this mechanism.
                    Mechanism.VENDOR_SERVICE -> continue
                }
                journal += "${mechanism.name}: ${describe(result)}"
                // A refusal does not count as a failed switch.
                if (result is Priv.Failure && result !is Priv.Refused) switched = false

                val afterCapture = port.capture()
                // A failed capture keeps the last good observation and marks the run as not
                // switched.
                if (afterCapture is Priv.Ok) observed = afterCapture.value else switched = false

                // Once one mechanism takes effect, later ones are not tried, so the journal lists
                // only the attempts made up to that point.
                if (observed.configIsRussian) break
            }

            val outcome = LocaleExperiment.classify(
                before = before,
                after = observed,
                helperReachable = switched,
                russianAvailable = _ui.value.russianListed,
            )

            _ui.value = _ui.value.copy(
                busy = false,
                after = observed,
                outcome = outcome,
                journal = journal,
            )
        }
    }

    /**
     * Restore the locale the first capture saw. Does nothing if there is no
     * capture or it has nothing to restore.
     */
    fun setItBack() {
        val before = _ui.value.before ?: return
        val restore = LocaleExperiment.localeToRestore(before) ?: return
        if (_ui.value.busy) return
        _ui.value = _ui.value.copy(busy = true)

        viewModelScope.launch {
            // Appends to the experiment's journal instead of replacing it, so the attempts stay
            // listed next to the restore.
            val journal = _ui.value.journal.toMutableList()
            // Both mechanisms run even if the first fails, and each result is journaled.
            journal += "restore -> $restore (config): ${describe(port.configUpdate(restore))}"
            journal += "restore -> $restore (persist): ${describe(port.setPersistLocale(restore))}"

            val afterCapture = port.capture()
            // If this capture fails, the previous after-state stays shown, and it may be null.
            val observed = (afterCapture as? Priv.Ok)?.value ?: _ui.value.after

            _ui.value = _ui.value.copy(
                busy = false,
                after = observed,
                journal = journal,
                restored = true,
            )
        }
    }

    // ── plumbing ──────────────────────────────────────────────────────

    private fun describe(result: Priv<PrivilegedOutcome>): String =
        when (result) {
            is Priv.Ok -> result.value.describe()
            is Priv.Refused -> result.outcome?.describe() ?: result.detail
            is Priv.Unsupported -> result.detail
            is Priv.Unavailable -> result.detail
        }
}
