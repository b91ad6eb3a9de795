package dev.landarex.ui.screens.trips

/**
 * The classId picks which body receives the captured callbacks. Any id other than 0 or 1 runs the
 * last branch.
 */
class TripsListKtExternalSyntheticLambda3(val callbacks: TripsCallbacks, val classId: Int) : Function0<Any?> {

    // Runs the lambda body selected by classId with the captured callbacks.
    override fun invoke(): Any? {
        return when (classId) {
            0 -> TripsListKt.`$r8$lambda$XbGD6Ata6yHs470cp25weY9Tlwo`(callbacks)
            1 -> `TripsScreenKt$EmptyPane$1$1`.`$r8$lambda$93yObTSS45_pF_zxd1Nnr3IhuiM`(callbacks)
            else -> TripsListKt.`$r8$lambda$S_aeEfF_TcIaWLcPUZDyUHWbKJk`(callbacks)
        }
    }
}
