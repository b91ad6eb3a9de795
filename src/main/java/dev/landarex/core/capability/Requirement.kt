package dev.landarex.core.capability

import dev.landarex.core.car.VehicleService
import dev.landarex.core.cluster.Compositor
import dev.landarex.core.hud.GatewayContract
import dev.landarex.core.hud.HudSupport
import dev.landarex.core.text.Wording

/**
 * One thing a [CarFeature] may be given by, and what the survey looks for to find it.
 *
 * A parameter family ([isProvisional]) is never probed once: it is observed pass after pass and
 * only [dev.landarex.core.absence.FamilyAbsence] may settle it as absent. Its [familyMembers] are
 * the parameters read for it.
 */
enum class Requirement(
    val kind: RequirementKind,
    /** What is looked for: package names, service names, displays or parameters. */
    val looksFor: List<String>,
    /** The words for this requirement when it is what a feature is missing. */
    val missing: Wording,
    val familyMembers: List<String> = emptyList(),
) {
    VEHICLE_SERVICE(
        RequirementKind.SYSTEM_SERVICE,
        listOf(VehicleService.DILINK_NAME),
        Wording.CAPABILITY_MISSING_VEHICLE_SERVICE,
    ),
    LIVE_READINGS(
        RequirementKind.PARAMETER_FAMILY,
        listOf("speedKmh", "batteryPowerKw"),
        Wording.CAPABILITY_MISSING_LIVE_READINGS,
        familyMembers = listOf("speedKmh", "batteryPowerKw"),
    ),
    ODOMETER(
        RequirementKind.PARAMETER_FAMILY,
        listOf("odometer"),
        Wording.CAPABILITY_MISSING_ODOMETER,
        familyMembers = listOf("odometer"),
    ),
    CHARGE_LEVEL(
        RequirementKind.PARAMETER_FAMILY,
        listOf("soc"),
        Wording.CAPABILITY_MISSING_CHARGE_LEVEL,
        familyMembers = listOf("soc"),
    ),
    PLUG_SIGNAL(
        RequirementKind.PARAMETER_FAMILY,
        listOf("gunState", "chargerConnectState"),
        Wording.CAPABILITY_MISSING_PLUG_SIGNAL,
        familyMembers = listOf("gunState", "chargerConnectState"),
    ),
    CLUSTER_SURFACE(
        RequirementKind.DISPLAY,
        listOf("a display the cluster role resolves to"),
        Wording.CAPABILITY_MISSING_CLUSTER_SURFACE,
    ),
    CLUSTER_COMPOSITOR(
        RequirementKind.SYSTEM_SERVICE,
        Compositor.SERVICE_NAMES,
        Wording.CAPABILITY_MISSING_CLUSTER_COMPOSITOR,
    ),
    CLUSTER_PANEL_REGISTERS(
        RequirementKind.PANEL_REGISTER,
        listOf("the centre-zone panel register"),
        Wording.CAPABILITY_MISSING_CLUSTER_REGISTERS,
    ),
    HUD_GATEWAY_PACKAGE(
        RequirementKind.PACKAGE,
        listOf(GatewayContract.PACKAGE_NAME),
        Wording.CAPABILITY_MISSING_HUD_GATEWAY,
    ),
    HUD_AMAP_RECEIVER(
        RequirementKind.PACKAGE,
        HudSupport.CHANNEL_B_RECEIVERS,
        Wording.CAPABILITY_MISSING_HUD_RECEIVER,
    ),
    ;

    /** A parameter family: observed over time rather than settled by one probe. */
    val isProvisional: Boolean get() = kind == RequirementKind.PARAMETER_FAMILY

    /** Whether one probe may find this absent; a family or a panel register never may. */
    val mayBeFoundAbsent: Boolean get() = kind.mayProveAbsence
}
