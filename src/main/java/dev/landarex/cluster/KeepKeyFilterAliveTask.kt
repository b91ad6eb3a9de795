/*
 * Runs one keep-alive pass for the key filter through the controller's keeper. It passes callbacks
 * that check the key connection and whether the feature is in force, confirm the helper answers,
 * and re-enable the key service. A thrown error is logged as a warning and ends the run; otherwise
 * the outcome is logged.
 */
package dev.landarex.cluster

import android.util.Log
import dev.landarex.core.cluster.KeepAliveOccasion

/** Keeps the key filter alive from [occasion] and logs the outcome. */
class KeepKeyFilterAliveTask(
  private val occasion: KeepAliveOccasion,
  private val controller: ClusterController,
) {
  suspend fun run() {
    val outcome =
      try {
        controller.keeper.keepAlive(
          occasion,
          isConnected = ::keyConnectedCheck,
          isInForce = ::featureInForceCheck,
          confirmServiceAlive = {
            // Our helper answering is enough; otherwise converge it and ask again.
            controller.supervisor.ourHelperAnswers() ||
              (controller.supervisor.converge() && controller.supervisor.ourHelperAnswers())
          },
          reassert = { controller.ensureKeyServiceEnabled() },
        )
      } catch (error: Throwable) {
        Log.w("ClusterController", "keeping the key filter alive failed at ${occasion.name.lowercase()}", error)
        // Returning here skips the info log, so each run logs exactly once.
        return
      }
    Log.i("ClusterController", "key filter at ${occasion.name.lowercase()}: $outcome")
  }

  private fun featureInForceCheck(): Boolean = controller.featureInForce()

  private fun keyConnectedCheck(): Boolean = controller.keyLiveness.isConnected()
}
