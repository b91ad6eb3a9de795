package dev.landarex.core.carstatus

import dev.landarex.core.poll.CadenceInputs
import dev.landarex.core.poll.ChargeStatus
import dev.landarex.core.poll.Derivations
import dev.landarex.core.poll.PollCadence
import dev.landarex.core.poll.PollState
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.poll.VehicleState

/**
 * The cadence rule's raw observation of one tick (server spec 16), extracted
 * from the same [VehicleSnapshot] the cadence engine reads: held keys are
 * treated as missing, and a state that fails the record builder's check
 * yields no moment. Pure.
 */
data class CarStatusMoment(
    /** Not IDLE (or forced on): the car is switched on in effect. */
    val on: Boolean,
    /** DRIVING or charging: the one-minute cadence applies. */
    val fast: Boolean,
    /** Derived charging state, null when it is unknown. */
    val charging: Boolean?,
    /** Current gear letter. */
    val gear: String?,
) {
    companion object {
        fun of(state: VehicleState, nowMillis: Long, forceOn: Boolean = false): CarStatusMoment? {
            // The builder's check runs first, so a tick that would yield no record yields no
            // moment. The cadence then leaves its state untouched.
            if (!CarStatusRecordBuilder.isGood(state, nowMillis)) return null
            val snap = state.snapshot ?: return null
            // gunState is read once and shared by the cadence inputs and the charge derivation, so
            // both see the same value.
            val gunState = freshValue(snap, "gunState")?.toInt()
            val cadenceState = PollCadence.stateOf(
                CadenceInputs(
                    gunState = gunState,
                    powerState = freshValue(snap, "powerState")?.toInt(),
                    speedKmh = freshValue(snap, "speedKmh"),
                    gear = freshValue(snap, "gear")?.toInt(),
                ),
            )
            val charging = when (Derivations.INSTANCE.chargeStatus(
                gunState,
                freshValue(snap, "bmsChargingState")?.toInt(),
            )) {
                // UNKNOWN maps to null so the cadence treats it as no observation. Every other
                // non-charging status counts as false.
                ChargeStatus.UNKNOWN -> null
                ChargeStatus.CHARGING -> true
                else -> false
            }
            return CarStatusMoment(
                on = cadenceState != PollState.IDLE || forceOn,
                fast = cadenceState == PollState.DRIVING || charging == true,
                charging = charging,
                gear = CarStatusRecordBuilder.gearLetter(freshValue(snap, "gear")),
            )
        }

        /**
         * A held key reads as missing even though its value is present.
         */
        private fun freshValue(snapshot: VehicleSnapshot, key: String): Double? =
            snapshot.values[key]?.takeUnless { snapshot.isHeld(key) }
    }
}
