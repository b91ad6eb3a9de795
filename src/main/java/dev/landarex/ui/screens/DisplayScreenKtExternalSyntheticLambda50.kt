/*
 * Binds a single FeaturesViewModel into a one-argument callback and routes each call by id to one
 * of eleven targets. The incoming value is cast per branch: a lifecycle resume/pause scope for id
 * 0, a Boolean for ids 1 to 7, a ClusterShows for id 8, and a Context for id 9 and every other id.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import dev.landarex.core.cluster.ClusterShows
import dev.landarex.ui.FeaturesViewModel

// Shared holder for several captured lambdas; the class id picks which body runs.
class `DisplayScreenKt$$ExternalSyntheticLambda50` : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$0`: FeaturesViewModel?

    constructor(model: FeaturesViewModel?, classId: Int) {
        `$r8$classId` = classId
        `f$0` = model
    }

    /**
     * The Boolean branches use a non-null cast and throw on null. The scope, ClusterShows and
     * Context casts are nullable, so they pass null through.
     */
    override fun invoke(value: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> DisplayScreenKt.`$r8$lambda$ZDRX3S2TI9ap3alzO3sXQiPBfiM`(`f$0`, value as LifecycleResumePauseEffectScope?)
            // Ids 1 to 7 share the Boolean shape, but each calls a distinct body. Swapping two ids
            // sends the value to a different handler without raising any error.
            1 -> `ClusterAdvancedKt$ClusterAdvancedCard$2`.`$r8$lambda$Tos1JlKhYhCFRY_RIgqZ_ulo7RM`(`f$0`, value as Boolean)
            2 -> `ClusterAdvancedKt$ClusterAdvancedCard$2`.`$r8$lambda$Lp9jzM3b0w_XjPPl_I2vwIgODzU`(`f$0`, value as Boolean)
            3 -> `DisplayScreenKt$ClusterCard$2`.`$r8$lambda$X1YXQRx_XgfHq9N0qhe4N9lCc_Q`(`f$0`, value as Boolean)
            4 -> `DisplayScreenKt$ClusterCard$2`.`$r8$lambda$9kH_n_r6pW343eR_gfWZAVjiXak`(`f$0`, value as Boolean)
            5 -> `DisplayScreenKt$ClusterCard$2`.`$r8$lambda$Rrc3lT8zcuOjVZ2PDfD91xyHkJQ`(`f$0`, value as Boolean)
            6 -> `DisplayScreenKt$ClusterCard$2`.`$r8$lambda$UY5GvtgvLOpb6MbyQbTxUiu2_68`(`f$0`, value as Boolean)
            7 -> `DisplayScreenKt$ClusterCard$2`.`$r8$lambda$Ns4cucAXxwZ_9cztp8KQkqWagLU`(`f$0`, value as Boolean)
            8 -> ClusterDashboardRowsKt.`$r8$lambda$jQwHnetm9h8NOmaC_ciaNyu59XM`(`f$0`, value as ClusterShows?)
            // Id 9 and the else branch both take a Context but go to different screens' bodies: id
            // 9 to ClusterDashboardRowsKt, and any other id to ColourEditorScreenKt.
            9 -> ClusterDashboardRowsKt.`$r8$lambda$Fw4pRUWSRsGqO3r0_ZrjxfBh9co`(`f$0`, value as Context?)
            else -> ColourEditorScreenKt.`$r8$lambda$_LH8ONt60l9T_zqwkoFY7Mj0cis`(`f$0`, value as Context?)
        }
    }
}
