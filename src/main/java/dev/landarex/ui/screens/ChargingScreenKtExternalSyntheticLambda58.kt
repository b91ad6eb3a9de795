/*
 * Callback taking a Composer and an Int. It forwards its captured ChargingSession, list, Long and
 * Int, then those two arguments, to one of two ChargingScreenKt functions chosen by `$r8$classId`.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.core.charging.ChargingSession

class ChargingScreenKtExternalSyntheticLambda58(
    @JvmField val `f$0`: ChargingSession,
    @JvmField val `f$1`: List<*>,
    @JvmField val `f$2`: Long,
    @JvmField val `f$3`: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int = classId

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        when (this.`$r8$classId`) {
            0 -> {
                val intValue = obj2 as Int
                val j = this.`f$2`
                val i = this.`f$3`
                return ChargingScreenKt.`$r8$lambda$J_I_1XGHqqG2sUim9IuuPuz1OhY`(this.`f$0`, this.`f$1`, j, i, obj as Composer, intValue)
            }
            else -> {
                // Any id other than 0 takes this branch, which mirrors branch 0 except for the
                // target function.
                val intValue = obj2 as Int
                val j = this.`f$2`
                val i = this.`f$3`
                return ChargingScreenKt.`$r8$lambda$nDYbyeBaEXmoZlHjnlgnvaR7eTU`(this.`f$0`, this.`f$1`, j, i, obj as Composer, intValue)
            }
        }
    }
}
