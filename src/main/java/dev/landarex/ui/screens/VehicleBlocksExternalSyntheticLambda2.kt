/*
 * Captures one string and a selector so one Function1 can serve as several single-argument
 * lambdas. Most branches add semantics for the text to a SemanticsPropertyReceiver, while id 1
 * formats an Int temperature with it.
 */
package dev.landarex.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

// Applies the lambda selected by classId to the captured text.
class VehicleBlocksExternalSyntheticLambda2(
    val text: String,
    val classId: Int
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        // The type of value depends on classId, so a receiver passed to id 1 fails the cast. Ids
        // outside 0 to 4 use vehicleBlocksSemantics3.
        return when (classId) {
            0 -> vehicleBlocksSemantics1(text, value as SemanticsPropertyReceiver)
            1 -> BatteryScreenTemperatureCard1.formatTemperature(value as Int, text)
            2 -> clusterTemplateSemantics1(text, value as SemanticsPropertyReceiver)
            3 -> clusterTemplateSemantics2(text, value as SemanticsPropertyReceiver)
            4 -> vehicleBlocksSemantics2(text, value as SemanticsPropertyReceiver)
            else -> vehicleBlocksSemantics3(text, value as SemanticsPropertyReceiver)
        }
    }
}
