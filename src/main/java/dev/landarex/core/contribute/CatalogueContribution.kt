package dev.landarex.core.contribute

/**
 * A catalogue contribution: the symbols and devices the catalogue resolved, plus the firmware
 * identity they were seen on.
 *
 * Schema-versioned, so a contribution written today can still be read after the format changes.
 */
data class CatalogueContribution(
    val schemaVersion: Int,
    val firmwareFingerprint: String,
    val model: String,
    val buildProduct: String,
    val androidRelease: String,
    val androidSdk: Int,
    /** The symbol count the catalogue reported. */
    val symbolCountReported: Int,
    /** symbol -> the number our catalogue resolves it to (by the catalogue's own names). */
    val symbols: Map<String, Int>,
    /** device -> the number the catalogue holds for it. */
    val devices: Map<String, Int>,
) {
    companion object {
        /**
         * Every contribution is stamped with this in ContributionBuilder.build. Change it whenever
         * the written fields or their meaning change, so readers can tell the layouts apart.
         */
        const val SCHEMA_VERSION = 1
    }
}
