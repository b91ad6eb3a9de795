/*
 * A single SoC percent reading stamped at atMillis, as built by SocHistory.
 */
package dev.landarex.core.present

data class SocPoint(val atMillis: Long, val percent: Double)
