/*
 * Tears voice features down or brings them back as the voice licence flag flips, remembering the
 * last flag between calls.
 */
package dev.landarex.voice

import kotlinx.coroutines.flow.FlowCollector

// Reacts to the voice licence being granted or withdrawn.
internal class VoiceController8Collector(
    private val controller: VoiceController,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (!value) {
            controller.wake.disarm()
            controller.stopSession()
            controller.router.coolPanel()
            controller.warmModel.discard()
        } else if (controller.prefs.enabled && controller.wasOffByLicence) {
            controller.models.ensureDownloaded()
            controller.armKeyFilter()
            controller.keepModelWarm()
            controller.router.warmPanel()
            if (controller.prefs.wakeWord) {
                controller.wake.arm()
            }
        }
        controller.wasOffByLicence = !value
    }
}
