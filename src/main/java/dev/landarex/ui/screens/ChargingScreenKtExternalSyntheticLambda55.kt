/*
 * Forwards seven captured values and the incoming DrawScope to one ChargingScreenKt function. The
 * Float in `f$1` may be null and is passed on as it is, and the two State holders are handed over
 * themselves rather than values read from them.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.drawscope.DrawScope
import dev.landarex.ui.theme.CarColors

class ChargingScreenKtExternalSyntheticLambda55(
    @JvmField val `f$0`: CarColors,
    @JvmField val `f$1`: Float?,
    @JvmField val `f$2`: Animatable<*, *>,
    @JvmField val `f$3`: Long,
    @JvmField val `f$4`: Long,
    @JvmField val `f$5`: State<*>,
    @JvmField val `f$6`: State<*>
) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        val drawScope = obj as DrawScope
        return ChargingScreenKt.`$r8$lambda$AnGkCE7KifQX1iVg38UbbIvyDZM`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, drawScope)
    }
}
