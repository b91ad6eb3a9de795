package dev.landarex.core.charging

/**
 * What one live sample means for the charging service's session lifecycle:
 * nothing changed, the cable was plugged in or pulled out, or the plug state
 * can't be told yet and the caller should keep watching.
 */
sealed interface PlugObservation {
    /** Nothing actionable about the plug state this sample. */
    data object Steady : PlugObservation

    /** The cable is newly confirmed in. */
    data object Connected : PlugObservation

    /** The plug state is unknown but other signals still answer; keep watching rather than infer. */
    data object Deferring : PlugObservation

    /**
     * The cable was confirmed in and is now confirmed out.
     * [lastConnectedGunState] is the last connected gun state seen before the
     * unplug (see the `GUN_*` constants in [PlugSignals]), or null if none was seen.
     */
    data class Disconnected(val lastConnectedGunState: Int?) : PlugObservation
}
