/*
 * Holds one untyped value. On invoke it is passed either as a RadialGradient with a DrawScope
 * (classId 0) or as a Placeable with a PlacementScope (any other classId).
 */
package dev.landarex.ui.components

import androidx.compose.ui.graphics.RadialGradient
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

// Merged lambda class: [classId] selects which lambda body [invoke] runs.
@Suppress("PrivateClassMemberNamingConvention", "ClassNaming")
class `SurfacesKt$$ExternalSyntheticLambda7`(
    val classId: Int,
    val captured0: Any?,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // captured0 is not checked at construction, so a value of the wrong type only fails here,
        // with a ClassCastException.
        val captured = captured0
        return when (classId) {
            0 -> `$r8$lambda$Jn8OSPgSm7H4SXIkURRIK_H_iRc`(captured as RadialGradient, p1 as DrawScope)

            else -> EndOrBelowPolicy.`$r8$lambda$sCMEmWX1r_Sysdmn4MI64mfiB2o`(captured as Placeable, p1 as PlacementScope)
        }
    }
}
