/*
 * Wraps MainViewModel.moveVehicleCard as a two-card function value bound to a view model.
 */
package dev.landarex.ui.screens

import dev.landarex.core.present.VehicleCard
import dev.landarex.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity 2 and signature string describe moveVehicleCard to reflection.
 */
private class MoveVehicleCardReference(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    MainViewModel::class.java,
    "moveVehicleCard",
    "moveVehicleCard(Ldev/landarex/core/present/VehicleCard;Ldev/landarex/core/present/VehicleCard;)V",
    0,
), (VehicleCard, VehicleCard) -> Unit {

    /**
     * Casts the stored receiver back to MainViewModel on every call.
     */
    override operator fun invoke(p0: VehicleCard, p1: VehicleCard) {
        (this.receiver as MainViewModel).moveVehicleCard(p0, p1)
    }
}
