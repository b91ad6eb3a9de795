/*
 * Suspend callable that asks the controller to send, tagging the request with the other-feature
 * origin.
 */
package dev.landarex.cluster

import dev.landarex.core.cluster.ClusterOrigin

import kotlinx.coroutines.CoroutineScope

class DebugSendHook(private val controller: ClusterController) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    controller.send(ClusterOrigin.OTHER_FEATURE)
  }
}
