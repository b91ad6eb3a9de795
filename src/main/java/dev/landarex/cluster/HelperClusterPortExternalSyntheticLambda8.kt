/*
 * Pairs an int with one captured object and sends a runtime argument to a panel rectangle call, a
 * panel register write or a window match, depending on classId.
 */
package dev.landarex.cluster

import dev.landarex.core.cluster.PanelRect
import dev.landarex.core.cluster.PanelRegister
import dev.landarex.core.translate.HomeWindows
import dev.landarex.core.translate.ScreenWindow
import dev.landarex.helper.IVehicleHelper

class HelperClusterPortExternalSyntheticLambda8(
    val value: Int,
    val classId: Int,
    val captured: Any?,
) : (Any?) -> Any? {

    /**
     * The arguments come in the other order and classId is fixed at 1, so instances built this way
     * always write the register.
     */
    constructor(register: PanelRegister, value: Int) : this(value, 1, register)

    /**
     * Only the first two branches take a helper handle; in the last, captured must be a String and
     * the argument a ScreenWindow.
     */
    override fun invoke(argument: Any?): Any? =
        when (classId) {
            0 -> HelperClusterPort.setPanelRect(value, captured as PanelRect, argument as IVehicleHelper)
            1 -> HelperClusterPort.writePanelRegister(captured as PanelRegister, value, argument as IVehicleHelper)
            else -> HomeWindows.matchesWindow(value, captured as String, argument as ScreenWindow)
        }
}
