package dev.landarex.core.licence

/**
 * Every field defaults to null, so any of them may be absent.
 */
data class LicenceInfo(
    val keyHint: String? = null,
    val plan: String? = null,
    val expiresAt: String? = null,
    /** Who the licence belongs to. */
    val customer: String? = null,
    /** The features the key opens, or null when not given. */
    val featureClaim: FeatureClaim? = null,
)
