/*
 * Binds a FeaturesViewModel and a MutableState into a one-argument callback whose argument type
 * depends on the id: a LaunchableApp for id 0, a Boolean for id 1, and a Set for any other id.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableState
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.LaunchableApp

// Shared holder for several captured lambdas; the class id picks which body runs.
class `DisplayScreenKt$$ExternalSyntheticLambda43` : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$0`: FeaturesViewModel?
    @JvmField
    val `f$1`: MutableState<*>?

    constructor(model: FeaturesViewModel?, state: MutableState<*>?, classId: Int) {
        `$r8$classId` = classId
        `f$0` = model
        `f$1` = state
    }

    /**
     * The cast happens per branch, so one holder accepts differently typed values. Id 1 throws on
     * null or on a non-Boolean, while id 0 and the else branch accept null.
     */
    override fun invoke(value: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> DisplayScreenKt.`$r8$lambda$R12lyCPEPYRGjdcHk3BDQa2KVNA`(`f$0`, `f$1`, value as LaunchableApp?)
            1 -> `DisplayScreenKt$ClusterCard$2`.`$r8$lambda$Ox54AEHnfCIJFejM3ijvjCxykw8`(`f$0`, `f$1`, value as Boolean)
            else -> DisplayScreenKt.`$r8$lambda$jRVuSaUnQkBwtKfp139tGzt7WL8`(`f$0`, `f$1`, value as Set<*>?)
        }
    }
}
