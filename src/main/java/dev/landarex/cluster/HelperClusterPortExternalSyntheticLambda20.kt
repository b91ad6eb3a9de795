/*
 * Captures a display's size, density, flags and surface, then passes them to one of two
 * display-creating calls when a helper handle arrives.
 */
package dev.landarex.cluster

import android.view.Surface

import dev.landarex.core.cluster.VirtualDisplayFlags
import dev.landarex.helper.IVehicleHelper

class HelperClusterPortExternalSyntheticLambda20(
    val width: Int,
    val height: Int,
    val densityDpi: Int,
    val flags: VirtualDisplayFlags,
    val surface: Surface,
    val classId: Int,
) : (IVehicleHelper) -> Any? {

    /**
     * All five captured values go through unchanged; classId 0 calls createVirtualDisplay, and any
     * other classId calls createTrustedVirtualDisplay.
     */
    override fun invoke(helper: IVehicleHelper): Any? =
        when (classId) {
            0 -> HelperClusterPort.createVirtualDisplay(width, height, densityDpi, flags, surface, helper)
            else -> HelperClusterPort.createTrustedVirtualDisplay(width, height, densityDpi, flags, surface, helper)
        }
}
