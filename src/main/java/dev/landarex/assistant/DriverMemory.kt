package dev.landarex.assistant

import android.content.Context
import dev.landarex.core.ai.DriverBook

/** The driver's memory, kept in shared preferences. */
class DriverMemory(context: Context) {
  /**
   * Every instance reads and writes the same preferences file.
   */
  val book = DriverBook(PrefsDriverStore(context))
}
