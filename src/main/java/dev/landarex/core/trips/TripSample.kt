package dev.landarex.core.trips

import dev.landarex.core.poll.VehicleSnapshot

/**
 * A single poll sample shaped for trip detection — the subset of [VehicleSnapshot] the detector
 * reads. [odometerFence] carries the [OdometerFence] in force for the odometer reading.
 */
data class TripSample(
    val atMillis: Long,
    val socPercent: Double? = null,
    val odometerKm: Double? = null,
    val odometerFence: OdometerFence? = null,
    val odometerHeld: Boolean = false,
    val lifetimeEnergyKwh: Double? = null,
    val outsideTempC: Double? = null,
    val speedKmh: Double? = null,
    val gear: Int? = null,
    val powerState: Int? = null,
    val gunState: Int? = null,
    val chargerConnectState: Int? = null,
    val clusterChargeIndicator: Int? = null,
    val bmsChargingState: Int? = null,
    val drivePowerKw: Double? = null,
    val hvPowerKw: Double? = null,
    val batteryTempAvgC: Double? = null,
    val cellVoltageMaxV: Double? = null,
    val cellVoltageMinV: Double? = null,
    val auxVoltageV: Double? = null,
    val sessionEnergyKwh: Double? = null,
    val sohPercent: Double? = null,
) {
    /**
     * A missing map key leaves its field null rather than zero. hvPowerKw needs both the current
     * and the voltage reading; for example, 100 A at 400 V gives 100 * 400 / 1000 = 40 kW, and a
     * negative current gives negative power. The charger, cluster and other integer states come
     * from the map's Double values, and toInt() truncates them toward zero, so 2.9 becomes 2. The
     * fence pairs the caller's fenceMillis with the snapshot's odometer epoch, not with atMillis.
     */
    companion object {
        // Gear value reported while in Drive.
        const val GEAR_DRIVE = 4
        // Power states: 0 = off, 1 = on, 2 = drive.
        const val POWER_STATE_OFF = 0
        const val POWER_STATE_ON = 1
        const val POWER_STATE_DRIVE = 2

        /** [fenceMillis] is paired with the snapshot's odometer epoch in the [OdometerFence]. */
        fun from(snapshot: VehicleSnapshot, fenceMillis: Long): TripSample = TripSample(
            atMillis = snapshot.producedAtMillis,
            socPercent = snapshot.soc,
            odometerKm = snapshot.odometerKm,
            odometerFence = OdometerFence(processId = fenceMillis, epoch = snapshot.odometerEpoch),
            odometerHeld = snapshot.isHeld("odometer"),
            lifetimeEnergyKwh = snapshot.values["lifetimeEnergyKwh"],
            outsideTempC = snapshot.values["outsideTempC"],
            speedKmh = snapshot.speedKmh,
            gear = snapshot.gear,
            powerState = snapshot.powerState,
            gunState = snapshot.gunState,
            chargerConnectState = snapshot.values["chargerConnectState"]?.toInt(),
            clusterChargeIndicator = snapshot.values["clusterChargeIndicator"]?.toInt(),
            bmsChargingState = snapshot.bmsChargingState,
            drivePowerKw = snapshot.values["batteryPowerKw"],
            // HV power from pack current and voltage, W -> kW.
            hvPowerKw = if (snapshot.values["hvVoltageV"] != null && snapshot.values["hvCurrentA"] != null)
                snapshot.values["hvCurrentA"]!! * snapshot.values["hvVoltageV"]!! / 1000.0 else null,
            batteryTempAvgC = snapshot.meanCellTempC,
            cellVoltageMaxV = snapshot.values["cellVoltageMaxV"],
            cellVoltageMinV = snapshot.values["cellVoltageMinV"],
            auxVoltageV = snapshot.auxVoltage,
            sessionEnergyKwh = snapshot.values["sessionEnergyKwh"],
            sohPercent = snapshot.values["soh"],
        )
    }
}
