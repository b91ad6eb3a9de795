package dev.landarex.cluster

/** Asks our helper directly whether it answers. */
class HelperAnswersCheck(private val controller: ClusterController) : suspend () -> Boolean {
  /**
   * This only asks and never calls converge first, unlike the keep-alive check.
   */
  override suspend operator fun invoke(): Boolean = controller.supervisor.ourHelperAnswers()
}
