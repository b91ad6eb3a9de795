package dev.landarex.voice

import dev.landarex.car.HelperSupervisor
import dev.landarex.core.cluster.Priv
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.voice.AssistantCapture
import dev.landarex.core.voice.AssistantReadout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * The head unit's assistant defaults (`assistant`, `voice_interaction_service`,
 * `voice_recognition_service`), read and written through the privileged helper.
 */
class AssistantDefaultPort(private val supervisor: HelperSupervisor) {

    /** When the helper was last confirmed up; a new value means a fresh helper to retry on. */
    val helperUpAt: StateFlow<Long> get() = supervisor.confirmedUpAt

    /** The three defaults as they read now. */
    suspend fun readout(): Priv<AssistantReadout> =
        call { AssistantReadout.decode(it.assistantReadout()) }

    /** Writes [saved] back; Ok only when every key reads back as written. */
    suspend fun restore(saved: AssistantCapture): Priv<AssistantReadout> =
        when (val written = call {
            AssistantReadout.decode(
                it.assistantWrite(saved.assistant, saved.voiceInteractionService, saved.voiceRecognitionService),
            )
        }) {
            is Priv.Ok -> {
                val r = written.value
                val failed = listOf(r.assistant, r.voiceInteractionService, r.voiceRecognitionService)
                    .firstOrNull { it !is PrivilegedOutcome.Done }
                if (failed == null) written else Priv.Refused(failed.describe(), failed)
            }
            is Priv.Failure -> written
        }

    private suspend fun <T> call(block: (dev.landarex.helper.IVehicleHelper) -> T): Priv<T> {
        val helper = supervisor.helperFor(HelperOp.DEFAULT_ASSISTANT)
            ?: return Priv.Unavailable("the privileged helper is not reachable")
        return withContext(Dispatchers.IO) {
            try {
                Priv.Ok(block(helper))
            } catch (e: Exception) {
                Priv.Unavailable("the helper failed on ${HelperOp.DEFAULT_ASSISTANT}: ${e.javaClass.simpleName}")
            }
        }
    }
}
