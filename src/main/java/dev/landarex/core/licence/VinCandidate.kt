package dev.landarex.core.licence

/** A VIN found somewhere, and the source it was found in. */
data class VinCandidate(val source: String, val value: String) {
    // leaves the value out so the VIN is not printed
    override fun toString() = "VinCandidate($source)"
}
