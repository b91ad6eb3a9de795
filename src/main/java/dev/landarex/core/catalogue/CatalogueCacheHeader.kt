package dev.landarex.core.catalogue

/**
 * Header of a cached catalogue: the format version, the firmware and app build it was
 * harvested against, its symbol counts and when it was written.
 */
public data class CatalogueCacheHeader(
    public val formatVersion: Int,
    public val firmwareFingerprint: String,
    public val appBuildIdentity: String,
    public val reportedSymbolCount: Int,
    public val storedSymbolCount: Int,
    public val ambiguousSymbolCount: Int,
    public val writtenAtMillis: Long,
)
