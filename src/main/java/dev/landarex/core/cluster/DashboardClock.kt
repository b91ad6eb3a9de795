/*
 * Value holder for a clock reading: full text, digits, optional period.
 */
package dev.landarex.core.cluster

data class DashboardClock(val text: String, val digits: String, val period: String?)
