package dev.landarex.core.catalogue

/** A cache file: the header it carries plus the catalogue it holds. */
data class CatalogueCacheFile(
    val header: CatalogueCacheHeader,
    val catalogue: Catalogue,
)
