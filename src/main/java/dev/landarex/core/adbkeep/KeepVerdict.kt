/*
 * Lists the outcomes a keep series can reach, each with a readable sentence, and turns a stored
 * name back into its entry.
 */
package dev.landarex.core.adbkeep

/**
 * The outcome of a series, with [word] as its sentence.
 */
enum class KeepVerdict(val word: String) {
    /** A series is in flight. */
    RUNNING("running"),

    NOT_ACTIVATED("not activated on this car: nothing done"),

    NOT_NEEDED("not needed: the classic port answered"),

    PORT_RETURNED("the classic port came back without a write from DriveLab"),

    RESTORED("restored by DriveLab: adb_enabled written back to 1 and the classic port answered"),

    WROTE_NO_PORT("adb_enabled written back to 1; the classic port did not answer"),

    NO_PERMISSION("WRITE_SECURE_SETTINGS not held; the classic port did not answer"),

    GAVE_UP("the classic port did not answer, and adb_enabled was not 0");

    /**
     * Every entry but RUNNING counts as finished.
     */
    val finished: Boolean get() = this != RUNNING

    companion object {
        /**
         * Exact, case-sensitive name match; null or unknown names give null, so KeepSeries.from
         * drops the series.
         */
        fun of(name: String?): KeepVerdict? = entries.firstOrNull { it.name == name }
    }
}
