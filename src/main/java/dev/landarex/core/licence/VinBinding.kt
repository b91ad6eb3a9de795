package dev.landarex.core.licence

/**
 * Decides which VIN a licence record stands on: the bound VIN given at activation, or the one
 * read off the car. `vinForRules` gives the VIN the rules and the screen use; `forValidate` gives
 * the VIN and source handed to validation.
 *
 * A VIN read off the car counts only when it equals the bound VIN or comes from a source that
 * may contradict it.
 */
object VinBinding {
    /** How much of the VIN a screen may print. */
    private const val LAST = 4

    /**
     * The car's VIN and the source it was read from, or null when there is no car VIN or it
     * neither equals the bound VIN nor comes from a source that may contradict it.
     */
    private fun counted(record: VinRecord): Pair<String, String>? {
        val car = record.carVin ?: return null
        // A car VIN stored without its own source is judged by the bound source.
        val source = record.carSource ?: record.boundSource
        // Equal to the bound VIN, it counts whatever its source.
        return if (car == record.boundVin || VinSources.mayContradict(source)) car to source else null
    }

    /** What reading a VIN forces: the updated record, and what changed because of it. */
    fun afterRead(record: VinRecord, vin: String, source: String): Pair<VinRecord, VinChange> {
        // A read that differs from the bound VIN from a source that may not contradict it is not
        // taken; a car VIN from such a source is dropped as well.
        if (vin != record.boundVin && !VinSources.mayContradict(source)) {
            // Only a car VIN from a source that may not contradict is dropped; one from a
            // contradicting source stays.
            val kept = if (record.carSource?.let { !VinSources.mayContradict(it) } == true)
                record.copy(carVin = null, carSource = null) else record
            return kept to VinChange.PROPERTY_DISAGREES
        }
        // the same read again changes nothing
        if (record.carVin == vin && record.carSource == source) return record to VinChange.NONE
        val updated = record.copy(carVin = vin, carSource = source)
        // The VIN is unchanged and only its source differs.
        if (record.carVin == vin) return updated to VinChange.SOURCE_ONLY
        return updated to when {
            // the first read of a VIN that was not typed confirms the bound one
            record.carVin == null && !record.typed && vin == record.boundVin ->
                if (source == record.boundSource) VinChange.NONE else VinChange.SOURCE_ONLY
            else -> when (state(updated)) {
                VinState.VERIFIED -> VinChange.VERIFIED
                VinState.MISMATCH -> VinChange.MISMATCH
                VinState.CAR_CHANGED -> VinChange.CAR_CHANGED
                // The read passed the first check, so it counts; for an untyped record
                // READ_FROM_CAR then means it equals the bound VIN again.
                VinState.READ_FROM_CAR -> VinChange.BACK_TO_BOUND
                VinState.PROVISIONAL -> VinChange.NONE
            }
        }
    }

    /**
     * The record at activation. A typed (`manual`) VIN has not been read off the car yet; any
     * other source counts as the car's VIN too.
     */
    fun atActivation(vin: String, source: String): VinRecord = when (source) {
        "manual" -> VinRecord(vin, source)
        else -> VinRecord(vin, source, carVin = vin, carSource = source)
    }

    /** The VIN and source handed to validation. */
    fun forValidate(record: VinRecord): Pair<String, String> =
        counted(record) ?: (record.boundVin to record.boundSource)

    /** Whether to keep looking for the car's VIN: only while a typed VIN is unconfirmed. */
    fun keepsLooking(state: VinState): Boolean = state == VinState.PROVISIONAL

    /** The last four characters, to recognise the car by. */
    fun lastFour(vin: String): String = vin.takeLast(LAST)

    /** What the screen has to say about the record. */
    fun state(record: VinRecord): VinState {
        // A car VIN that does not count is treated like none at all.
        val (car, _) = counted(record) ?: (null to null)
        return when {
            // Typed records are settled first, so they never report CAR_CHANGED; an untyped one
            // does once a counted car VIN differs.
            record.typed && car == null -> VinState.PROVISIONAL
            record.typed && car == record.boundVin -> VinState.VERIFIED
            record.typed -> VinState.MISMATCH
            car != null && car != record.boundVin -> VinState.CAR_CHANGED
            else -> VinState.READ_FROM_CAR
        }
    }

    /** The VIN the rules and the screen use: the counted car VIN, else the bound one. */
    fun vinForRules(record: VinRecord): String =
        counted(record)?.first ?: record.boundVin
}
