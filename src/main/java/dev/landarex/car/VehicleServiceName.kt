package dev.landarex.car

import dev.landarex.core.car.VehicleService

/** The servicemanager name of the car's vehicle service, as the shell transport calls it. */
data class VehicleServiceName(val name: String = VehicleService.DILINK_NAME)
