package dev.landarex.core.licence

/**
 * What is known about one licence's vehicle, as two independent facts: the bound VIN and its
 * source, and the VIN read off the car and its source.
 *
 * [carVin] is null while the car has not given a VIN.
 */
data class VinRecord(
    val boundVin: String,
    val boundSource: String,
    val carVin: String? = null,
    val carSource: String? = null,
) {
    /** Whether the bound VIN was typed in by hand. */
    val typed: Boolean get() = boundSource == "manual"

    // leaves both VINs out of the string
    override fun toString() = "VinRecord(bound=$boundSource,car=$carSource)"
}
