/*
 * Takes a Composer and an Int, casts its loosely typed fields to the types that the branch chosen
 * by `$r8$classId` expects, and forwards them to one of three functions.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

class ChargingScreenKtExternalSyntheticLambda11(
    @JvmField val `f$0`: Any?,
    @JvmField val `f$1`: Long,
    @JvmField val `f$2`: Any?,
    @JvmField val `f$3`: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int = classId

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        when (this.`$r8$classId`) {
            0 -> {
                // Branches 0 and 1 read the fields in the same way and differ only in which
                // ChargingScreenKt function receives them.
                val composer = obj as Composer
                val intValue = obj2 as Int
                val curveSeries = this.`f$0` as CurveSeries
                val modifier = this.`f$2` as Modifier
                return ChargingScreenKt.`$r8$lambda$BnCIHx135FK8Wzrgy7VUzg6_JOo`(curveSeries, this.`f$1`, modifier, this.`f$3`, composer, intValue)
            }
            1 -> {
                val composer = obj as Composer
                val intValue = obj2 as Int
                val curveSeries = this.`f$0` as CurveSeries
                val modifier = this.`f$2` as Modifier
                return ChargingScreenKt.`$r8$lambda$xQARbwvJRCpxCEW2_soRAYpSqu0`(curveSeries, this.`f$1`, modifier, this.`f$3`, composer, intValue)
            }
            else -> {
                // Any id other than 0 or 1 lands here, where `f$0` must hold an ImageVector and
                // `f$2` a Function3. A mismatch shows up as a cast failure only when the callback
                // is invoked, not when it is built.
                val composer = obj as Composer
                val intValue = obj2 as Int
                val imageVector = this.`f$0` as ImageVector
                val function3 = this.`f$2` as Function3<*, *, *, *>
                return OnboardingPartsKt.`$r8$lambda$cYFctTqfDOq6nuPGP4gQy3byaBM`(imageVector, this.`f$1`, function3, this.`f$3`, composer, intValue)
            }
        }
    }
}
