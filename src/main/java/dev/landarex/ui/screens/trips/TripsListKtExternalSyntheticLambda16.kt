/*
 * A zero-argument function object holding one MutableState. classId picks which of six static
 * targets receives that state, and any value above 4 or below 0 reaches the last TripsScreenKt
 * target.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.MutableState

class TripsListKtExternalSyntheticLambda16(val state: MutableState<*>, val classId: Int) : Function0<Any?> {

    // Runs the lambda body selected by classId with the captured state.
    override fun invoke(): Any? {
        // The same state object goes to the target on every call.
        return when (classId) {
            0 -> TripsListKt.`$r8$lambda$Pv21h5nBP5Fsl_9UQUlJhtsah_Q`(state)
            1 -> `TripsScreenKt$StatusChips$2`.`$r8$lambda$0TICBGzhu0Fk6aYTJhVMvpWoPLY`(state)
            2 -> `TripsScreenKt$StatusChips$2`.`$r8$lambda$teYqW_thz6JOkAyLI8taM8hvoIQ`(state)
            3 -> `TripsScreenKt$StatusChips$4$2`.`$r8$lambda$YS0oQpgzHnCsWqCHLFkIkz2vpLE`(state)
            4 -> TripsScreenKt.`$r8$lambda$0phKKvNDYEsXqJsCgb8k7Ei7giY`(state)
            else -> TripsScreenKt.`$r8$lambda$gogwjszbgkvvh1kusid16H_cEzc`(state)
        }
    }
}
