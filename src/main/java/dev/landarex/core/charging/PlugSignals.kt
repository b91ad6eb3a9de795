package dev.landarex.core.charging

import dev.landarex.core.trips.TripSample

/**
 * Decides from the live plug signals whether the cable is inserted: the
 * charger-connect state and the cluster charge indicator take precedence,
 * otherwise the gun state decides.
 */
object PlugSignals {
    /** Gun values: 0 unknown / 1 none / 2 AC / 3 DC / 4 DC-combined / 5 vehicle-to-load. */
    const val GUN_UNKNOWN = 0
    const val GUN_NONE = 1
    const val GUN_AC = 2
    const val GUN_DC = 3
    const val GUN_DC_COMBINED = 4
    const val GUN_VEHICLE_TO_LOAD = 5

    /** Charger-connect state value that means "connected". */
    const val CHARGER_CONNECTED = 1

    /** Cluster charge indicator value that means "plugged in". */
    const val CLUSTER_PLUG_IN = 1

    /**
     * Either the charger-connect state or the cluster indicator reporting a
     * connection is enough for [PlugVerdict.INSERTED]; otherwise the gun state decides.
     */
    fun verdict(
        gunState: Int?,
        chargerConnectState: Int?,
        clusterChargeIndicator: Int?,
    ): PlugVerdict {
        // Either sibling signal overrides the gun state, so GUN_NONE still gives INSERTED here;
        // other sibling values fall through to the gun state.
        if (chargerConnectState == CHARGER_CONNECTED) return PlugVerdict.INSERTED
        if (clusterChargeIndicator == CLUSTER_PLUG_IN) return PlugVerdict.INSERTED
        return gunVerdict(gunState)
    }

    fun verdict(sample: TripSample): PlugVerdict =
        verdict(
            sample.gunState,
            sample.chargerConnectState,
            sample.clusterChargeIndicator,
        )

    /**
     * Null, GUN_UNKNOWN and any value outside 1 to 5 all give UNKNOWN.
     */
    fun gunVerdict(gunState: Int?): PlugVerdict =
        when (gunState) {
            GUN_NONE -> PlugVerdict.NOT_INSERTED
            // Vehicle-to-load counts as inserted even though typeFromGun gives it no charge type.
            GUN_AC, GUN_DC, GUN_DC_COMBINED, GUN_VEHICLE_TO_LOAD -> PlugVerdict.INSERTED
            else -> PlugVerdict.UNKNOWN
        }

    /** Whether any plug-related signal other than the gun state was read in this sample. */
    fun siblingsAnswer(sample: TripSample): Boolean =
        sample.chargerConnectState != null || sample.clusterChargeIndicator != null || sample.bmsChargingState != null

    /** AC or DC, from the gun state; null when the gun state doesn't say. */
    fun typeFromGun(gunState: Int?): dev.landarex.core.charging.ChargeType? =
        when (gunState) {
            GUN_AC -> dev.landarex.core.charging.ChargeType.AC
            GUN_DC, GUN_DC_COMBINED -> dev.landarex.core.charging.ChargeType.DC
            else -> null
        }
}
