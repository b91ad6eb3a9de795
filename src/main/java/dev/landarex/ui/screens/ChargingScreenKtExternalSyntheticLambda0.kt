/*
 * Holds seven captured values and, each time it is invoked with a DrawScope, passes them in field
 * order, with the scope last, to one ChargingScreenKt function and returns that function's result.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.drawscope.DrawScope
import dev.landarex.ui.theme.CarColors

class ChargingScreenKtExternalSyntheticLambda0(
    @JvmField val `f$0`: CarColors,
    @JvmField val `f$1`: Double,
    @JvmField val `f$2`: Animatable<*, *>,
    @JvmField val `f$3`: Double,
    @JvmField val `f$4`: Double,
    @JvmField val `f$5`: Long,
    @JvmField val `f$6`: Long
) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        // Null or anything other than a DrawScope fails this cast before any drawing starts.
        val drawScope = obj as DrawScope
        return ChargingScreenKt.`$r8$lambda$fwI_AkbFLyKT3zB4QvGOaslFj6g`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, drawScope)
    }
}
