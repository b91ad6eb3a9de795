/*
 * Binds a port and an activity name so that a later call on a helper handle runs the open, close
 * or focus call chosen by classId.
 */
package dev.landarex.cluster

import dev.landarex.helper.IVehicleHelper

class HelperClusterPortExternalSyntheticLambda18(
    val port: HelperClusterPort,
    val name: String,
    val classId: Int,
) : (IVehicleHelper) -> Any? {

    /**
     * The arguments come in the other order and classId is fixed at 2, so every instance built
     * this way calls focusActivity.
     */
    constructor(name: String, port: HelperClusterPort) : this(port, name, 2)

    override fun invoke(helper: IVehicleHelper): Any? =
        when (classId) {
            0 -> HelperClusterPort.openActivity(port, name, helper)
            1 -> HelperClusterPort.closeActivity(port, name, helper)
            else -> HelperClusterPort.focusActivity(port, name, helper)
        }
}
