package dev.landarex.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

/** The drill-in back stack over a top-level destination. A push adds a screen;
 * a tab switch replaces the top level and clears the stack. */
class Navigator {
  var topLevel: Destination.TopLevel by mutableStateOf(Destination.Home)
    private set

  private val stack = SnapshotStateList<Destination>()

  /**
   * With an empty stack, the top-level destination is current.
   */
  val current: Destination
    get() = stack.lastOrNull() ?: topLevel

  /**
   * False at a top level, where back does nothing.
   */
  val canGoBack: Boolean
    get() = stack.isNotEmpty()

  fun push(destination: Destination) {
    stack.add(destination)
  }

  /** Pops the top drill-in screen, if any. */
  fun back() {
    if (stack.isNotEmpty()) {
      stack.removeAt(stack.lastIndex)
    }
  }

  /**
   * Clears drill-ins even when the same tab is reselected, so a repeat tap returns to that tab's
   * root.
   */
  fun select(destination: Destination.TopLevel) {
    stack.clear()
    topLevel = destination
  }

  /**
   * Keeps topLevel; only the drill-in screens go.
   */
  fun popToTop() = stack.clear()
}
