/*
 * Captures a name and a display's size, density, flags and surface, then runs one of two named
 * display-creating calls once a helper handle is supplied.
 */
package dev.landarex.cluster

import android.view.Surface

import dev.landarex.core.cluster.VirtualDisplayFlags
import dev.landarex.helper.IVehicleHelper

class HelperClusterPortExternalSyntheticLambda27(
    val name: String,
    val width: Int,
    val height: Int,
    val densityDpi: Int,
    val flags: VirtualDisplayFlags,
    val surface: Surface,
    val classId: Int,
) : (IVehicleHelper) -> Any? {

    /**
     * The seven values are passed in the same order to both branches: classId 0 calls
     * createNamedVirtualDisplay, and every other classId calls createNamedTrustedVirtualDisplay.
     */
    override fun invoke(helper: IVehicleHelper): Any? =
        when (classId) {
            0 -> HelperClusterPort.createNamedVirtualDisplay(
                name, width, height, densityDpi, flags, surface, helper,
            )
            else -> HelperClusterPort.createNamedTrustedVirtualDisplay(
                name, width, height, densityDpi, flags, surface, helper,
            )
        }
}
