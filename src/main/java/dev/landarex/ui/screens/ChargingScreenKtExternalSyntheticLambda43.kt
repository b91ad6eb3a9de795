/*
 * Serves as a LazyListScope receiver callback. Its fifteen captured values, including a Function0,
 * three Function1 callbacks and three MutableState holders, are handed in field order, with the
 * scope appended, to one ChargingScreenKt function.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import dev.landarex.core.present.ChargingTotals
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.ChargingUi

class ChargingScreenKtExternalSyntheticLambda43(
    @JvmField val `f$0`: BatteryLiveUi,
    @JvmField val `f$1`: ChargingTotals,
    @JvmField val `f$2`: List<*>,
    @JvmField val `f$3`: Boolean,
    @JvmField val `f$4`: Set<*>,
    @JvmField val `f$5`: ChargingUi,
    @JvmField val `f$6`: List<*>,
    @JvmField val `f$7`: TypeFilter,
    @JvmField val `f$8`: Function0<*>,
    @JvmField val `f$9`: MutableState<*>,
    @JvmField val `f$10`: MutableState<*>,
    @JvmField val `f$11`: Function1<*, *>,
    @JvmField val `f$12`: Function1<*, *>,
    @JvmField val `f$13`: Function1<*, *>,
    @JvmField val `f$14`: MutableState<*>
) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        // The holders and callbacks are passed as objects and not read here, so the target works
        // on the same instances the creator captured.
        val lazyListScope = obj as LazyListScope
        return ChargingScreenKt.`$r8$lambda$r__IUuMPFGB01VYUmu8tANw_vYY`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, lazyListScope)
    }
}
