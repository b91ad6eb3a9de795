package dev.landarex.core.gmscore

/** Whether a package is installed and whether it is exempt, as observed at one moment. */
data class Seen(val installed: Boolean, val exempt: Boolean) {
  companion object {
    /**
     * Used when a name has no entry in the observed map.
     */
    val ABSENT = Seen(installed = false, exempt = false)
  }
}
