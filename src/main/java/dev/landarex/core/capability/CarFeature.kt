package dev.landarex.core.capability

import dev.landarex.core.text.Wording

/**
 * A feature as the capability survey judges it: the [needs] it rests on, each met by any one of its
 * routes, and the [ceiling] its verdict may reach. Presence of a route is not function, so a
 * feature that only the car can prove working stops at [CapabilityVerdict.UNPROVEN] (R-K3).
 */
enum class CarFeature(
    val label: Wording,
    val ceiling: CapabilityVerdict,
    val needs: List<Need>,
) {
    LIVE_DATA(
        Wording.CAPABILITY_FEATURE_LIVE_DATA,
        CapabilityVerdict.PRESENT,
        listOf(Need(Requirement.VEHICLE_SERVICE), Need(Requirement.LIVE_READINGS)),
    ),
    TRIPS(
        Wording.CAPABILITY_FEATURE_TRIPS,
        CapabilityVerdict.PRESENT,
        listOf(Need(Requirement.VEHICLE_SERVICE), Need(Requirement.ODOMETER)),
    ),
    CHARGING_CURVE(
        Wording.CAPABILITY_FEATURE_CHARGING_CURVE,
        CapabilityVerdict.PRESENT,
        listOf(
            Need(Requirement.VEHICLE_SERVICE),
            Need(Requirement.CHARGE_LEVEL),
            Need(Requirement.PLUG_SIGNAL),
        ),
    ),
    CLUSTER_PROJECTION(
        Wording.CAPABILITY_FEATURE_CLUSTER,
        CapabilityVerdict.UNPROVEN,
        listOf(
            Need(Requirement.CLUSTER_SURFACE),
            Need(Requirement.CLUSTER_COMPOSITOR, Requirement.CLUSTER_PANEL_REGISTERS),
        ),
    ),
    HEAD_UP_DISPLAY(
        Wording.CAPABILITY_FEATURE_HUD,
        CapabilityVerdict.UNPROVEN,
        listOf(Need(Requirement.HUD_GATEWAY_PACKAGE, Requirement.HUD_AMAP_RECEIVER)),
    ),
    HUD_CHANNEL_A(
        Wording.CAPABILITY_FEATURE_HUD_CHANNEL_A,
        CapabilityVerdict.UNPROVEN,
        listOf(Need(Requirement.HUD_GATEWAY_PACKAGE)),
    ),
    HUD_CHANNEL_B(
        Wording.CAPABILITY_FEATURE_HUD_CHANNEL_B,
        CapabilityVerdict.UNPROVEN,
        listOf(Need(Requirement.HUD_AMAP_RECEIVER)),
    ),
    ;

    companion object {
        /** The features the owner is shown, in the order they are shown. */
        val OWNER_FACING: List<CarFeature> =
            listOf(LIVE_DATA, TRIPS, CHARGING_CURVE, CLUSTER_PROJECTION, HEAD_UP_DISPLAY)
    }
}
