/*
 * Wraps a MutableFloatState into a Float-taking callback. Id 0 calls the DisplayScreenKt body, id
 * 1 the EngineSoundCardKt body, and any other id the `HomeScreenKt$Hero$2` body, each receiving
 * the state and the incoming value.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableFloatState

// Shared holder for several captured lambdas; the class id picks which body runs.
class `DisplayScreenKt$$ExternalSyntheticLambda19` : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$0`: MutableFloatState?

    constructor(state: MutableFloatState?, classId: Int) {
        `$r8$classId` = classId
        `f$0` = state
    }

    override fun invoke(value: Any?): Any? {
        // The cast to non-null Float throws on null or on any other type, so callers must pass a
        // Float.
        val floatValue = value as Float
        return when (`$r8$classId`) {
            0 -> DisplayScreenKt.`$r8$lambda$pnpfywrleeNd6VYpUXr34LUzPO8`(`f$0`, floatValue)
            1 -> `EngineSoundCardKt$EngineSoundCard$2`.`$r8$lambda$1JjW7GdJRwiVhEQuuFPhvxjM5VI`(`f$0`, floatValue)
            else -> `HomeScreenKt$Hero$2`.`$r8$lambda$SCXGK3yHFRXu8qA73xXV4B6aeks`(`f$0`, floatValue)
        }
    }
}
