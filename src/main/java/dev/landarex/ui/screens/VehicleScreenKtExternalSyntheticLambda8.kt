/*
 * Wraps a stored one-argument function and, on invoke, hands it with the argument to one of six
 * targets picked by class id.
 */
package dev.landarex.ui.screens

import androidx.compose.ui.layout.LayoutCoordinates

class `VehicleScreenKt$$ExternalSyntheticLambda8`(
    @JvmField val `$r8$classId`: Int,
    @JvmField val `f$0`: Function1<*, *>,
) : Function1<Any?, Any?> {

    override fun invoke(argument: Any?): Any? {
        val classId = `$r8$classId`
        val function = `f$0`
        // Id 0 expects LayoutCoordinates, while ids 1 to 4 and every other id expect a String; an
        // argument of another type throws ClassCastException at the cast.
        return when (classId) {
            0 -> VehicleScreenKt.`$r8$lambda$qJSLStUW_jmjzeGe10TLTkVF904`(function, argument as LayoutCoordinates)
            1 -> `OnboardingScreenKt$CarStep$1$1$1`.`$r8$lambda$AeRGIesn7ow7vNfDglqaF0ynvVM`(function, argument as String)
            2 -> `OnboardingScreenKt$CarStep$1$1$2`.`$r8$lambda$PlkOzlNPKvUv0Ron_xnAQwCCnKs`(function, argument as String)
            3 -> `OnboardingScreenKt$CarStep$1$1$2`.`$r8$lambda$q0HnohJs_bZGI07GAraMSha613Y`(function, argument as String)
            4 -> `OnboardingScreenKt$CarStep$1$1$2`.`$r8$lambda$9AcDKDCTxVuaAvq5y_emmDCaCmU`(function, argument as String)
            else -> `OnboardingScreenKt$CarStep$1$2`.`$r8$lambda$XycxvIGHaj2zhNTfJ1MdJt1i_N8`(function, argument as String)
        }
    }
}
