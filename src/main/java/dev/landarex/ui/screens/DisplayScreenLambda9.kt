/*
 * Recomposes one of three voice panels, chosen by classId, passing the captured state, model and
 * changedFlags together with the composer and the changed int supplied on each call.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer

import dev.landarex.ui.VoiceViewModel
import dev.landarex.voice.VoiceUiState

// Shared restart callback for the voice panels; the id picks which panel is recomposed.
class DisplayScreenLambda9(
    private val state: VoiceUiState,
    private val model: VoiceViewModel,
    private val changedFlags: Int,
    private val classId: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        val id = classId
        // The first argument must be a Composer and the second an Int, or the cast throws.
        val composer = first as Composer
        val changed = second as Int
        return when (id) {
            0 -> voiceStatePanel(state, model, changedFlags, composer, changed)
            1 -> voiceControlPanel(state, model, changedFlags, composer, changed)
            else -> voiceOptionPanel(state, model, changedFlags, composer, changed)
        }
    }
}
