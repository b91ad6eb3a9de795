/*
 * Tags every vehicle state that can be shown as running with the VehicleCard it belongs to. Lock
 * states go to body, defrost and climate control to climate, the lamp states to lights, and seat
 * heating and venting to seats.
 */
package dev.landarex.core.present

sealed interface RunningToken {
    val card: VehicleCard

    data object Locked : RunningToken { override val card = VehicleCard.BODY }
    data object Unlocked : RunningToken { override val card = VehicleCard.BODY }
    data object Defrost : RunningToken { override val card = VehicleCard.CLIMATE }
    /**
     * setpointC is nullable, so a climate token can exist with no target temperature.
     */
    data class Climate(val setpointC: Double?, val automatic: Boolean) : RunningToken {
        override val card = VehicleCard.CLIMATE
    }

    data object LowBeam : RunningToken { override val card = VehicleCard.LIGHTS }
    data object Hazard : RunningToken { override val card = VehicleCard.LIGHTS }
    data object TurnLeft : RunningToken { override val card = VehicleCard.LIGHTS }
    data object TurnRight : RunningToken { override val card = VehicleCard.LIGHTS }
    data object DaytimeLights : RunningToken { override val card = VehicleCard.LIGHTS }
    data object HighBeam : RunningToken { override val card = VehicleCard.LIGHTS }

    data object SeatHeat : RunningToken { override val card = VehicleCard.SEATS }
    data object SeatVent : RunningToken { override val card = VehicleCard.SEATS }
}
