/*
 * Asks the cluster whether to keep the navigator for the given string and renders the enum name as
 * words, so X_Y becomes "x y".
 */
package dev.landarex.assistant

/** `{ s -> controller.cluster.keepNavigatorAfterOutsideIntent(s).name.lowercase().replace('_', ' ') }`. */
private class NavigatorStayLabel(private val controller: AssistantController) : suspend (String) -> String {
    override suspend operator fun invoke(p1: String): String =
        controller.cluster.keepNavigatorAfterOutsideIntent(p1).name.lowercase().replace('_', ' ')
}
