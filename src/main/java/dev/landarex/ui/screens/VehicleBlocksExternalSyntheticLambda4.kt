package dev.landarex.ui.screens

// Runs the hint callback selected by classId for the captured hint key.
class VehicleBlocksExternalSyntheticLambda4(
    val hints: Hints,
    val hintKey: String,
    val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        // classId 1 toggles the hint directly; 0 and every other value go through the named
        // callbacks.
        return when (classId) {
            0 -> vehicleBlocksHintCallback1(hints, hintKey)
            1 -> hints.onToggle(hintKey)
            else -> vehicleBlocksHintCallback2(hints, hintKey)
        }
    }
}
