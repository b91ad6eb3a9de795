/*
 * Turns backup metadata into newline-separated key=value text and parses it back. Parsing returns
 * null unless all three keys are present and the two numeric fields convert.
 */
package dev.landarex.trips

/** Backup metadata, stored as `key=value` lines. */
data class BackupManifest(
    val appVersion: String,
    val schemaVersion: Int,
    val createdAtMillis: Long,
) {
    fun encode(): String = listOf(
        "appVersion=$appVersion",
        "schemaVersion=$schemaVersion",
        "createdAtMillis=$createdAtMillis",
    ).joinToString("\n")

    companion object {
        fun parse(text: String): BackupManifest? {
            // Lines without '=' are skipped, and only the first '=' splits, so a value may itself
            // contain '='. If a key repeats, its last value wins.
            val values = text.lineSequence()
                .mapNotNull { line -> line.split('=', limit = 2).takeIf { it.size == 2 } }
                .associate { (key, value) -> key.trim() to value.trim() }
            return BackupManifest(
                appVersion = values["appVersion"] ?: return null,
                schemaVersion = values["schemaVersion"]?.toIntOrNull() ?: return null,
                createdAtMillis = values["createdAtMillis"]?.toLongOrNull() ?: return null,
            )
        }
    }
}
