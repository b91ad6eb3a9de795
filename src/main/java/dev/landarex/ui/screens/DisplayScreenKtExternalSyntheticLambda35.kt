/*
 * Holds seven captured values so a composable body can run later as a two-argument function of a
 * composer and change flags. Id 0 reads the slots as voice state, voice model, features model,
 * cluster UI, a flag, a callback and an Int. Any other id reads the same slots as a trips board, a
 * period, callbacks, a three-argument function, a flag, a modifier and an Int for TripsScreenKt.
 * Because slot contents vary by id, only `f$4` and `f$6` carry concrete types and skip casts.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.core.present.Period
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.TripsBoardUi
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.screens.trips.TripsCallbacks
import dev.landarex.ui.screens.trips.TripsScreenKt
import dev.landarex.voice.VoiceUiState

// Shared holder for several captured composable lambdas; the class id picks which body runs.
class `DisplayScreenKt$$ExternalSyntheticLambda35` : Function2<Any?, Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$0`: Any?
    @JvmField
    val `f$1`: Any?
    @JvmField
    val `f$2`: Any?
    @JvmField
    val `f$3`: Any?
    @JvmField
    val `f$4`: Boolean
    @JvmField
    val `f$5`: Any?
    @JvmField
    val `f$6`: Int

    /**
     * Maps argument n to `f$n`, with the id last. The caller must fill the slots with values that
     * match the chosen id's layout, or a cast in invoke throws.
     */
    constructor(captured0: Any?, captured1: Any?, captured2: Any?, captured3: Any?, flag: Boolean, captured5: Any?, flags: Int, classId: Int) {
        `$r8$classId` = classId
        `f$0` = captured0
        `f$1` = captured1
        `f$2` = captured2
        `f$3` = captured3
        `f$4` = flag
        `f$5` = captured5
        `f$6` = flags
    }

    /**
     * `changed` is cast to non-null Int, so a null value throws. `composer` may be null because
     * its cast is nullable.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> DisplayScreenKt.`$r8$lambda$IsUhTQgZ6UlvX_d0FP2FGZBTAMw`(`f$0` as VoiceUiState?, `f$1` as VoiceViewModel?, `f$2` as FeaturesViewModel?, `f$3` as ClusterUi?, `f$4`, `f$5` as Function1<*, *>?, `f$6`, composer as Composer?, changed as Int)
            else -> TripsScreenKt.`$r8$lambda$ZS7XAVybfJbVwQ1tI8bFh5BRXvI`(`f$0` as TripsBoardUi?, `f$1` as Period?, `f$2` as TripsCallbacks?, `f$3` as Function3<*, *, *, *>?, `f$4`, `f$5` as Modifier?, `f$6`, composer as Composer?, changed as Int)
        }
    }
}
