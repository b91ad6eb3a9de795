/*
 * Holds a list of import decisions and a watermark, and splits the decisions by kind for counts
 * and a one-line summary.
 */
package dev.landarex.core.trips

data class ImportPlan(
    val decisions: List<ImportDecision>,
    val watermarkMillis: Long,
) {
    /**
     * Each of these getters filters the whole list again on every access.
     */
    val inserts: List<ImportDecision.Insert>
        get() = decisions.filterIsInstance<ImportDecision.Insert>()
    val upgrades: List<ImportDecision.Upgrade>
        get() = decisions.filterIsInstance<ImportDecision.Upgrade>()
    val skips: List<ImportDecision.Skip>
        get() = decisions.filterIsInstance<ImportDecision.Skip>()

    /**
     * For example, two inserts and one skip for reason R give "2 inserted, 0 upgraded, 1 skipped
     * {R=1}".
     */
    fun summary(): String =
        "${inserts.size} inserted, ${upgrades.size} upgraded, " +
            "${skips.size} skipped ${skips.groupingBy { it.reason }.eachCount()}"
}
