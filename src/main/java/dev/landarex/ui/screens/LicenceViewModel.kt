package dev.landarex.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dev.landarex.licence.CarStatusReporter
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceManager
import dev.landarex.licence.LicenceStatus

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The licence view model. Exposes the manager's and the gate's `StateFlow`s directly so Compose
 * can collect them.
 */
class LicenceViewModel(
    private val licence: LicenceManager,
    gate: LicenceGate,
    private val carStatus: CarStatusReporter,
) : ViewModel() {
    val status: StateFlow<LicenceStatus> = licence.status
    val gateState = gate.state

    /** What the active licence entitles. */
    val features = gate.features

    /** Whether car-status sharing is on. */
    val shareCarStatus: StateFlow<Boolean> = carStatus.enabled

    /** Starts a licence check; does nothing while one is already running. */
    fun checkNow() {
        // The checking flag is read synchronously before launching, so repeated taps during a
        // check start nothing.
        if (licence.status.value.checking) return
        // Runs in viewModelScope, so the check is cancelled when this view model is cleared.
        viewModelScope.launch { licence.check() }
    }

    /** Turns car-status sharing on or off. */
    fun setShareCarStatus(enabled: Boolean) {
        carStatus.setEnabled(enabled)
    }
}
