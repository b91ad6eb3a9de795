/*
 * Names three clock queries by string id; ofId returns null for unknown ids.
 */
package dev.landarex.core.ai

enum class ClockWhat(val id: String) {
    DATE("date"),
    TIME("time"),
    WEEKDAY("weekday");

    companion object {
        fun ofId(id: String): ClockWhat? = entries.find { it.id == id }
    }
}
