/*
 * Closed set of vehicle alerts, so a when over them can be exhaustive.
 */
package dev.landarex.core.present

sealed interface VehicleAlert {
    data class TyreLower(val corners: List<CarCorner>) : VehicleAlert

    data object KeyBattery : VehicleAlert
}
