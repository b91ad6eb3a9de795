package dev.landarex.core.licence

/** The outcome of looking for a vehicle's VIN. */
sealed interface VinDiscovery {
    /** Where was looked and what each look came to. */
    val looked: List<VinLook>

    /** A VIN was found. [source] names where it was read. */
    data class Found(
        val vin: String,
        val source: String,
        override val looked: List<VinLook>,
    ) : VinDiscovery {
        // leaves the VIN out so it is not printed
        override fun toString() = "Found($source)"
    }

    /** No VIN was found. */
    data class NotFound(override val looked: List<VinLook>) : VinDiscovery
}
