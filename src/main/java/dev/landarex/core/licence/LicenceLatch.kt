package dev.landarex.core.licence

object LicenceLatch {

    /** Which gear means "parked". */
    const val GEAR_PARK = 1

    /**
     * Whether an entry may run: always when licensed, otherwise only if it does not
     * need a licence.
     */
    fun allows(entry: GatedEntry, licensed: Boolean): Boolean = licensed || !entry.needsLicence

    /** Whether the latch starts open: only for a valid licence. */
    fun atStart(validity: Validity): Boolean = validity.isValid

    /**
     * The latch's next step.
     *
     * [parked] is `true` when parked, `false` when moving, `null` when unknown. An open
     * latch without a valid licence locks at once only when the car is known to be parked.
     */
    fun next(isOpen: Boolean, validity: Validity, parked: Boolean?): LatchStep = when {
        // A closed latch is decided by validity alone. Whether the car is parked only matters for
        // an open latch that has lost its licence.
        !isOpen && validity.isValid -> LatchStep.OPEN
        !isOpen -> LatchStep.STAY_LOCKED
        validity.isValid -> LatchStep.STAY_OPEN
        parked == true -> LatchStep.LOCK_NOW
        else -> LatchStep.LOCK_WHEN_PARKED
    }

    /** Whether [gear] is park, or `null` when the gear is unknown. */
    fun parked(gear: Int?): Boolean? = gear?.let { it == GEAR_PARK }
}
