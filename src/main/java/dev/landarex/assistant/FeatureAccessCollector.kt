/*
 * Copies each emitted FeatureAccess's premiumAssistant flag into the controller's UI state and
 * leaves every other field as it was.
 */
package dev.landarex.assistant

import dev.landarex.core.licence.FeatureAccess

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** `{ _ui.update { it.copy(premiumAssistant = access.premiumAssistant) } }`. */
private class FeatureAccessCollector(private val controller: AssistantController) : FlowCollector<FeatureAccess> {
    override suspend fun emit(value: FeatureAccess) {
        // update applies the copy atomically and reruns it if another writer changed the state in
        // the meantime.
        controller._ui.update { it.copy(premiumAssistant = value.premiumAssistant) }
    }
}
