package dev.landarex.core.ai

import dev.landarex.core.text.Say

/**
 * What the model was asked about reduced to a concrete action.
 */
sealed interface ResolvedAction {
  /** The action's speakable line. */
  val readback: Say

  /** No target app for the action. */
  data class Unavailable(override val readback: Say) : ResolvedAction {
    override val journal: String get() = "no target app"
  }

  /** Play [query] in [packageName] by way of [route]. */
  data class Music(
    val query: String,
    val packageName: String,
    val route: YouTubeMusic.Route,
    override val readback: Say,
  ) : ResolvedAction {
    /**
     * Logs only the route and package; the query, which holds the driver's words, stays out.
     */
    override val journal: String get() = "${route.name.lowercase()} in $packageName"
  }

  /** A map plan ([YandexNavi.Plan]). */
  data class Navigate(
    val plan: YandexNavi.Plan,
    /** Whether the plan is signed. */
    val signed: Boolean,
    override val readback: Say,
  ) : ResolvedAction {
    /**
     * Only the plan's command and signing state are logged, never the readback.
     */
    override val journal: String get() = "${plan.command} ${if (signed) "signed" else "unsigned"}"
  }

  /** A short tag describing the action for the journal, without the driver's words. */
  val journal: String
}
