package dev.landarex.core.trips

/**
 * Pure write gate for [LiveStateRecord]: a record is written when its SOC, odometer or power
 * state differs from the last written one, or when [heartbeatMillis] has passed since the last
 * write.
 *
 * The baseline is NOT updated on skipped writes, so only written values are compared against.
 */
class LiveStateWriteGate(
    private val heartbeatMillis: Long = 60_000L,
) {
    /**
     * Long.MIN_VALUE marks "never written" and is checked before any subtraction.
     */
    private var lastWrittenAtMillis: Long = Long.MIN_VALUE
    private var lastSoc: Double? = null
    private var lastOdometer: Double? = null
    private var lastPowerState: Int? = null

    /** Ask whether this record may be persisted. On `true`, the record becomes the new baseline. */
    fun shouldWrite(record: LiveStateRecord): Boolean {
        // Null equals null, so a field that stays absent is not a change, but a value turning null
        // is.
        val socChanged = record.socPercent != lastSoc
        val odometerChanged = record.odometerKm != lastOdometer
        val powerChanged = record.powerState != lastPowerState
        // Nothing written yet counts as due; the subtraction would overflow against MIN_VALUE.
        val heartbeatDue = lastWrittenAtMillis == Long.MIN_VALUE ||
            record.atMillis - lastWrittenAtMillis >= heartbeatMillis
        // With the 60_000 default and a last write at 10_000, unchanged values are skipped at
        // 69_999 and written at 70_000.
        if (!socChanged && !odometerChanged && !powerChanged && !heartbeatDue) return false

        // The baseline moves only here, on an accepted write.
        lastWrittenAtMillis = record.atMillis
        lastSoc = record.socPercent
        lastOdometer = record.odometerKm
        lastPowerState = record.powerState
        return true
    }
}
