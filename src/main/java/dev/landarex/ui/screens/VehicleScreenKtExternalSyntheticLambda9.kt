/*
 * Captures a flag and a Long and passes them, through VehicleScreenKt, together with the
 * GraphicsLayerScope it is invoked with.
 */
package dev.landarex.ui.screens

import androidx.compose.ui.graphics.GraphicsLayerScope

class `VehicleScreenKt$$ExternalSyntheticLambda9` : Function1<Any?, Any?> {
    @JvmField val `f$0`: Boolean
    @JvmField val `f$1`: Long

    /**
     * The constructor takes the Long first, but the target receives the flag first.
     */
    constructor(longValue: Long, flag: Boolean) {
        `f$0` = flag
        `f$1` = longValue
    }

    override fun invoke(argument: Any?): Any? {
        val scope = argument as GraphicsLayerScope
        return VehicleScreenKt.`$r8$lambda$FjHr_J6j7ru_LSqPdPinjA79A_c`(`f$0`, `f$1`, scope)
    }
}
