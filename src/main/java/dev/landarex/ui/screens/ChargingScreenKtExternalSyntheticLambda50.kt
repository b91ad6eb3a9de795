/*
 * Drawing callback that keeps ten captured values, among them a CurveSeries, three Longs, an
 * Animatable, a TextMeasurer and a CarType. It forwards them unchanged with the incoming DrawScope
 * to one ChargingScreenKt function.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarType
import java.util.ArrayList

class ChargingScreenKtExternalSyntheticLambda50(
    @JvmField val `f$0`: CurveSeries,
    @JvmField val `f$1`: Long,
    @JvmField val `f$2`: Long,
    @JvmField val `f$3`: ArrayList<*>,
    @JvmField val `f$4`: CarColors,
    @JvmField val `f$5`: List<*>,
    @JvmField val `f$6`: Animatable<*, *>,
    @JvmField val `f$7`: Long,
    @JvmField val `f$8`: TextMeasurer,
    @JvmField val `f$9`: CarType
) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        // Invoking it with anything but a DrawScope, null included, throws here before the target
        // runs.
        val drawScope = obj as DrawScope
        return ChargingScreenKt.`$r8$lambda$B9ePDobYJ6rI9vG9MK9hNVKf_dg`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, drawScope)
    }
}
