/*
 * A single no-argument function object whose classId picks which static target to call, returning
 * that target's result. One class thus serves fourteen different callbacks, none of them with
 * captured state.
 */
package dev.landarex.ui.screens.trips

class TripsListKtExternalSyntheticLambda13(val classId: Int) : Function0<Any?> {

    // Runs the lambda body selected by classId.
    override fun invoke(): Any? {
        // classId 0 goes to TripsListKt and 1 to 12 go to TripsCallbacks. Any other value, such as
        // 13 or -1, falls through to the last TripsCallbacks target.
        return when (classId) {
            0 -> TripsListKt.`$r8$lambda$nw56P4pJeRxN9TS1KCnPXxWxuxE`()
            1 -> TripsCallbacks.`$r8$lambda$NibrUIhUpK8ollNzCbmginB2NOM`()
            2 -> TripsCallbacks.`$r8$lambda$Ld9EFNue_fVjwuXbW1SB870nJZQ`()
            3 -> TripsCallbacks.`$r8$lambda$oCn6SNt0Qf2is5tK7xBhwSbQ3M4`()
            4 -> TripsCallbacks.`$r8$lambda$jZxDx01sySCWhAMHkupNw1b66y8`()
            5 -> TripsCallbacks.`$r8$lambda$o1iRjOWJPpJOggBDQGe_5sR3CL0`()
            6 -> TripsCallbacks.`$r8$lambda$h7EKuohfAB6SUuz7h09RJcLGaiA`()
            7 -> TripsCallbacks.`$r8$lambda$DTu4fqNhv5WWsl_AQwJHW3jQoYI`()
            8 -> TripsCallbacks.`$r8$lambda$IBMG3nkdu4n5E6KJeinLdssxDto`()
            9 -> TripsCallbacks.`$r8$lambda$QPRNpEckHXwfkDFmnN4LI0R_zZk`()
            10 -> TripsCallbacks.`$r8$lambda$r6Gydi8NAh1xLDYXkZqFl4GwAFM`()
            11 -> TripsCallbacks.`$r8$lambda$ecdJRdQYbAXaphpyEAZq5nZVc_o`()
            12 -> TripsCallbacks.`$r8$lambda$oMYAfnE3VTdQd4yye2U9iMCWLHE`()
            else -> TripsCallbacks.`$r8$lambda$4TSOdDCEaH2KmgfZCYHAr1bEHAc`()
        }
    }
}
