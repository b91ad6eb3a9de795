/*
 * Holds one State and forwards a no-argument call to one of three handlers, chosen by a class id
 * fixed at construction.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.State

class `VehicleScreenKt$CardSlot$3$1$$ExternalSyntheticLambda1`(
    @JvmField val `f$0`: State<*>,
    @JvmField val `$r8$classId`: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        val classId = `$r8$classId`
        val state = `f$0`
        // Id 0 is drag end, 1 goes to the colour preview handler, and any other id is drag cancel.
        return when (classId) {
            0 -> `VehicleScreenKt$CardSlot$3$1`.`$r8$lambda$TdjLVpy6mdv9sE_IDwYOctwPCm4`(state)
            1 -> `ColourEditorScreenKt$ColourPreview$1$1`.`$r8$lambda$muKG5qeS1Im8cWntIWHJ9oujgqQ`(state)
            else -> `VehicleScreenKt$CardSlot$3$1`.`$r8$lambda$7hxvLJ9dFaFc1Ia2hasDWZaz5BQ`(state)
        }
    }
}
