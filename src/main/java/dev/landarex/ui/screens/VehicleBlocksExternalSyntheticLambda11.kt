package dev.landarex.ui.screens

import androidx.compose.ui.layout.Placeable

// Places the measured child; classId selects which layout it belongs to.
class VehicleBlocksExternalSyntheticLambda11(
    val offset: Int,
    val classId: Int,
    val placeable: Placeable
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        // The argument must be a PlacementScope, or the cast throws.
        val scope = (value as Placeable.PlacementScope)
        return when (classId) {
            // Only classId 0 places a vehicle block; every other value places an onboarding part.
            0 -> placeVehicleBlock(placeable, offset, scope)
            else -> placeOnboardingPart(placeable, offset, scope)
        }
    }
}
