/*
 * Passes each emitted licence status's licence id to the controller's driver. A status without
 * claims passes null.
 */
package dev.landarex.assistant

import dev.landarex.licence.LicenceStatus

import kotlinx.coroutines.flow.FlowCollector

/** `{ driver.licenceSeen(it.validity.claimsOrNull?.licenceId) }`. */
private class LicenceSeenCollector(private val controller: AssistantController) : FlowCollector<LicenceStatus> {
    override suspend fun emit(value: LicenceStatus) {
        controller.driver.licenceSeen(value.validity.claimsOrNull?.licenceId)
    }
}
