/*
 * Wraps a TripsViewModel, a ChargingSession and a MutableState as a no-argument callback.
 * `$r8$classId` 0 forwards them to a ChargingScreenKt function, every other id forwards them to a
 * `DetailScreensKt$MeterReading$1` function, and that function's result is returned.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableState
import dev.landarex.core.charging.ChargingSession
import dev.landarex.ui.TripsViewModel

class ChargingScreenKtExternalSyntheticLambda19(
    @JvmField val `f$0`: TripsViewModel,
    @JvmField val `f$1`: ChargingSession,
    @JvmField val `f$2`: MutableState<*>,
    classId: Int
) : Function0<Any?> {
    @JvmField
    val `$r8$classId`: Int = classId

    override fun invoke(): Any? {
        return when (this.`$r8$classId`) {
            0 -> ChargingScreenKt.`$r8$lambda$Fi9Yn_peGPJOiyzO_n1rXCzTKp0`(this.`f$0`, this.`f$1`, this.`f$2`)
            else -> `DetailScreensKt$MeterReading$1`.`$r8$lambda$7y15y72DQtI4qvPaQyR2OnrJYLk`(this.`f$0`, this.`f$1`, this.`f$2`)
        }
    }
}
