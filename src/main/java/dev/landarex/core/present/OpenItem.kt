package dev.landarex.core.present

/**
 * A [panel] that is open and, when [percent] is not null, how far it is open.
 */
data class OpenItem(val panel: OpenPanel, val percent: Int? = null)
