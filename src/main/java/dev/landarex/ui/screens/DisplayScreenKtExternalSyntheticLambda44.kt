/*
 * Captures nine values to run one of two composable bodies later, given a composer and change
 * flags. Each constructor fixes its own id: 0 for the cluster layout and 1 for the
 * charging-session layout. Each fills the slots so invoke can read them in the order its target
 * wants. Slots `f$3`, `f$5`, `f$6` and `f$8` hold the same types in both layouts, while the other
 * slots hold different things per id and are cast back on use.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.core.charging.ChargingSession
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.FeaturesViewModel

// Shared holder for several captured composable lambdas; the class id picks which body runs.
class `DisplayScreenKt$$ExternalSyntheticLambda44` : Function2<Any?, Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$0`: Any?
    @JvmField
    val `f$1`: Any?
    @JvmField
    val `f$3`: Boolean
    @JvmField
    val `f$5`: Function0<*>?
    @JvmField
    val `f$6`: Function0<*>?
    @JvmField
    val `f$2`: Any?
    @JvmField
    val `f$4`: Function<*>?
    @JvmField
    val `f$7`: Function<*>?
    @JvmField
    val `f$8`: Int

    /**
     * Id 1 layout: the third, fourth and fifth callbacks go into `f$2`, `f$4` and `f$7`. The else
     * branch casts these back to Function0 and passes them after `f$6`.
     */
    constructor(session: ChargingSession?, text: String?, flag: Boolean, callback: Function0<*>?, secondCallback: Function0<*>?, thirdCallback: Function0<*>?, fourthCallback: Function0<*>?, fifthCallback: Function0<*>?, flags: Int) {
        `$r8$classId` = 1
        `f$0` = session
        `f$1` = text
        `f$3` = flag
        `f$5` = callback
        `f$6` = secondCallback
        `f$2` = thirdCallback
        `f$4` = fourthCallback
        `f$7` = fifthCallback
        `f$8` = flags
    }

    /**
     * Id 0 layout: the one-argument function goes into `f$4` and the two-argument content into
     * `f$7`, which is why those fields use the loose Function type that fits both layouts.
     */
    constructor(ui: ClusterUi?, list: List<*>?, model: FeaturesViewModel?, flag: Boolean, onValue: Function1<*, *>?, callback: Function0<*>?, secondCallback: Function0<*>?, content: Function2<*, *, *>?, flags: Int) {
        `$r8$classId` = 0
        `f$0` = ui
        `f$1` = list
        `f$2` = model
        `f$3` = flag
        `f$4` = onValue
        `f$5` = callback
        `f$6` = secondCallback
        `f$7` = content
        `f$8` = flags
    }

    /**
     * Both branches pass `f$3`, `f$5`, `f$6` and `f$8` without casts because those fields already
     * have the needed types. `changed` must be a non-null Int.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> DisplayScreenKt.`$r8$lambda$pnQuT1gDkeZAbEf_HMv6lG0X_ik`(`f$0` as ClusterUi?, `f$1` as List<*>?, `f$2` as FeaturesViewModel?, `f$3`, `f$4` as Function1<*, *>?, `f$5`, `f$6`, `f$7` as Function2<*, *, *>?, `f$8`, composer as Composer?, changed as Int)
            else -> ChargingScreenKt.`$r8$lambda$_5hsY1Jrv2XmtfctqYoh8dQo_vk`(`f$0` as ChargingSession?, `f$1` as String?, `f$3`, `f$5`, `f$6`, `f$2` as Function0<*>?, `f$4` as Function0<*>?, `f$7` as Function0<*>?, `f$8`, composer as Composer?, changed as Int)
        }
    }
}
