package dev.landarex.core.contribute

/** The owner's sharing settings: off by default, and not possible without a server endpoint. */
data class ContributionSettings(
    /** The owner consented. Sharing is opt-in. */
    val enabled: Boolean = false,
    /** Where contributions go; null or blank means sharing is not possible. */
    val endpoint: String? = null,
    /** The firmware fingerprint last shared, so the same firmware is not shared twice. */
    val lastContributedFingerprint: String? = null,
)
