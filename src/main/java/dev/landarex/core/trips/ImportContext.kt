/*
 * Bundles the inputs an import reads: known and tombstoned car ids, recorded trip pairs, a
 * watermark and an optional pack capacity.
 */
package dev.landarex.core.trips

data class ImportContext(
    val knownCarIds: Set<Long>,
    val tombstonedCarIds: Set<Long>,
    val ownRecordedTrips: List<Pair<Long, Long>> = emptyList(),
    val watermarkMillis: Long = 0L,
    val packCapacityKwh: Double? = null,
)
