/*
 * Holds twelve captured values for a drawing callback. Invoking it with a DrawScope passes them
 * unchanged to one ChargingScreenKt function, in order from `f$0` to `f$11` with the scope last.
 * The order in which the fields are passed must stay in step with that function's parameters.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarType
import java.util.ArrayList

class ChargingScreenKtExternalSyntheticLambda10(
    @JvmField val `f$0`: CurveSeries,
    @JvmField val `f$1`: List<*>,
    @JvmField val `f$2`: ArrayList<*>,
    @JvmField val `f$3`: Triple<*, *, *>,
    @JvmField val `f$4`: CarColors,
    @JvmField val `f$5`: Animatable<*, *>,
    @JvmField val `f$6`: Pair<*, *>,
    @JvmField val `f$7`: String,
    @JvmField val `f$8`: Long,
    @JvmField val `f$9`: TextMeasurer,
    @JvmField val `f$10`: CarType,
    @JvmField val `f$11`: Pair<*, *>
) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        // The untyped argument has to be a DrawScope, and null or any other value fails here
        // before the target function runs.
        val drawScope = obj as DrawScope
        return ChargingScreenKt.`$r8$lambda$ffHLTYGq4AaQFu859Adm_11PPD0`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, drawScope)
    }
}
