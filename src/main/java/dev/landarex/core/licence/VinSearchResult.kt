package dev.landarex.core.licence

/**
 * The outcome of a VIN search, always carrying the search's [report].
 */
sealed interface VinSearchResult {
    /** A VIN was found, with the source it came from. */
    data class Found(val vin: String, val source: String, override val report: VinSearchReport) : VinSearchResult {
        /**
         * Leaves out vin and report, so printing or logging a Found shows only its source and
         * never the VIN.
         */
        override fun toString() = "Found($source)"
    }

    /** No VIN was found; [disagreement] holds a candidate that disagreed, if any. */
    data class NotFound(override val report: VinSearchReport, val disagreement: VinCandidate? = null) : VinSearchResult

    /** No helper was available to search with. */
    data class NoHelper(override val report: VinSearchReport) : VinSearchResult

    /** What the search tried and where it stopped. */
    val report: VinSearchReport
}
