/*
 * Runs a collect, review and send cycle for the car's texts, publishing each stage as a nullable
 * CarTextsUi through a StateFlow. collect checks the licence gate, harvests texts for the stock
 * targets plus the resolved home package, packs them into parts off the main thread and stores
 * them in parts. send reads that stored list and uploads each part in turn. The parts field is
 * shared state: collect, dismiss and a refused licence check in send clear it, and send runs only
 * when it is non-empty and the state is Ready.
 */
package dev.landarex.ui

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.landarex.car.SupportSender
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.translate.CarTextsBundle
import dev.landarex.core.translate.HomeResolution
import dev.landarex.licence.LicenceGate
import dev.landarex.translate.CarTextsFailure
import dev.landarex.translate.CarTextsHarvest
import dev.landarex.translate.CarTextsPort
import dev.landarex.translate.HomeScreenApps
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Drives the "send the car's stock texts" flow — collect → review → send.
 */
class CarTextsViewModel internal constructor(
    private val context: Context,
    private val port: CarTextsPort,
    private val sender: SupportSender,
    private val gate: LicenceGate,
    private val homeApps: HomeScreenApps,
) : ViewModel() {

    /**
     * Null is the idle state that collect starts from and dismiss returns to.
     */
    private val _ui = MutableStateFlow<CarTextsUi?>(null)
    val ui: StateFlow<CarTextsUi?> = _ui.asStateFlow()

    /** The packed parts waiting to be sent after a successful collection. */
    private var parts: List<CarTextsBundle.Part> = emptyList()

    /**
     * The package of the current home app, so its texts are harvested as well.
     * Empty when it cannot be resolved.
     */
    private suspend fun homePackage(): Set<String> = withContext(Dispatchers.IO) {
        // A throw from resolve is logged and treated like an unresolved result, so harvesting
        // still goes ahead without the home package.
        val resolution = runCatching { homeApps.resolve() }
            .onFailure { Log.w(TAG, "the home package could not be resolved; its texts are not asked for", it) }
            .getOrNull()
        // Any result other than Resolved, or a null package name, gives an empty set.
        val name = (resolution as? HomeResolution.Resolved)?.packageName
        if (name != null) setOf(name) else emptySet()
    }

    fun collect() {
        val current = _ui.value
        // Stops a second harvest from starting over a running one or during a send.
        if (current is CarTextsUi.Collecting || current is CarTextsUi.Sending) return
        // Cleared before the licence check, so a refused run leaves no stale parts for send.
        parts = emptyList()

        if (!gate.allows(GatedEntry.CAR_TEXTS)) {
            _ui.value = CarTextsUi.Failed(CarTextsFailure.NOT_LICENSED)
            return
        }

        _ui.value = CarTextsUi.Collecting
        viewModelScope.launch {
            // DEBUG_STOCK_TARGETS is empty here, so the targets are just the home package, or none
            // when it cannot be resolved.
            val harvest = port.harvest(DEBUG_STOCK_TARGETS + homePackage())
            when (harvest) {
                is CarTextsHarvest.Failed -> _ui.value = CarTextsUi.Failed(harvest.reason)

                is CarTextsHarvest.Ok -> {
                    // Packed off the main thread; null when the texts exceed the 20 MiB ceiling.
                    val packed = withContext(Dispatchers.Default) {
                        // 20_971_520 is 20 × 1,048,576 bytes.
                        CarTextsBundle.parts(
                            harvest.lines,
                            20_971_520L,
                            harvest.summary.texts,
                            harvest.summary.packagesWithTexts,
                            sender.headerBase(System.currentTimeMillis()),
                        )
                    }

                    if (packed == null) {
                        _ui.value = CarTextsUi.Failed(CarTextsFailure.TOO_LARGE)
                    } else {
                        // Stored before Ready is published, so send finds the parts as soon as the
                        // UI shows Ready.
                        parts = packed
                        keepForInspection(packed)
                        // The size is the sum of the zip sizes; for example, parts of 3,000 and
                        // 2,000 bytes report 5,000 bytes in 2 parts.
                        _ui.value = CarTextsUi.Ready(
                            harvest.summary.texts,
                            harvest.summary.packagesWithTexts,
                            packed.sumOf { it.zip.size.toLong() },
                            packed.size,
                        )
                    }
                }
            }
        }
    }

    fun send() {
        val toSend = parts
        // After dismiss or a failed collection the list is empty, and once sending has begun the
        // state is no longer Ready, so repeated taps do nothing.
        if (toSend.isEmpty() || _ui.value !is CarTextsUi.Ready) return

        // Checked again at the moment of sending.
        if (!gate.allows(GatedEntry.CAR_TEXTS)) {
            parts = emptyList()
            _ui.value = CarTextsUi.Failed(CarTextsFailure.NOT_LICENSED)
            return
        }
        viewModelScope.launch {
            val refs = mutableListOf<String>()

            for (part in toSend) {
                // Reports which part of how many is being uploaded, before each upload.
                _ui.value = CarTextsUi.Sending(part.index, part.of)
                when (val result = sender.sendZip(part.zip, "car-texts")) {
                    is SupportSender.Result.Sent -> refs += result.code
                    is SupportSender.Result.Failed -> {
                        // Stops at the first failed part; the references of the parts
                        // already sent are kept.
                        _ui.value = CarTextsUi.Failed(null, result.outcome, result.statusCode, refs)
                        return@launch
                    }
                }
            }

            // Holds one reference code per part, in the order the parts were sent.
            _ui.value = CarTextsUi.Sent(refs)
        }
    }

    fun dismiss() {
        // Leaves the state alone while parts are uploading, so the loop in send is not cut off
        // from the state it reports.
        if (_ui.value is CarTextsUi.Sending) return
        _ui.value = null
        parts = emptyList()
    }

    // Does nothing in this build.
    private fun keepForInspection(parts: List<CarTextsBundle.Part>) {}

    private companion object {
        const val TAG = "CarTexts"
        val DEBUG_STOCK_TARGETS: Set<String> = emptySet()
    }
}
