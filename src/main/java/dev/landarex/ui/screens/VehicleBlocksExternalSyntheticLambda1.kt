/*
 * Wraps fifteen different no-argument callbacks behind one Function0, so a single type can be
 * passed wherever a plain lambda is expected. The classId, fixed at construction, picks which
 * callback runs on each invoke.
 */
package dev.landarex.ui.screens

// Runs the no-argument callback selected by classId.
class VehicleBlocksExternalSyntheticLambda1(
    val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        // Ids 0 to 13 each map to one callback. Any other id, including negative values, falls
        // through to vehicleScreenCallback rather than failing to match.
        return when (classId) {
            0 -> vehicleBlocksCallback()
            1 -> onboardingCallback1()
            2 -> onboardingCallback2()
            3 -> onboardingCallback3()
            4 -> onboardingCallback4()
            5 -> onboardingCallback5()
            6 -> onboardingCallback6()
            7 -> onboardingCallback7()
            8 -> onboardingCallback8()
            9 -> onboardingCallback9()
            10 -> settingsCallback1()
            11 -> settingsCallback2()
            12 -> settingsCallback3()
            13 -> vehicleControlsCallback()
            else -> vehicleScreenCallback()
        }
    }
}
