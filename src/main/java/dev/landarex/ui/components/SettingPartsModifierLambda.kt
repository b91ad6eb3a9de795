/*
 * Re-invokes one of three composables that take a modifier and a boolean. It forwards the stored
 * change and defaults masks along with the composer and mask supplied by Compose.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import dev.landarex.ui.screens.trips.TripsListKt

/** Recomposition entry for composables taking a modifier and a flag; [classId] selects the target. */
class SettingPartsModifierLambda private constructor(private val classId: Int, private val modifier: Modifier, private val flag: Boolean, private val changed: Int, private val defaults: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when (classId) {
            0 -> SettingPartsKt.restartSettingPart(modifier, flag, changed, defaults, p1 as Composer, p2 as Int)
            1 -> FloatingPanelKt.restartFloatingPanelPart(modifier, flag, changed, defaults, p1 as Composer, p2 as Int)
            else -> TripsListKt.restartTripsListPart(modifier, flag, changed, defaults, p1 as Composer, p2 as Int)
        }
    /**
     * This constructor always targets restartSettingPart. The other takes classId from the caller,
     * where 1 selects the floating panel part and any value other than 0 or 1 selects the trips
     * list part.
     */
    constructor(modifier: Modifier, flag: Boolean, changed: Int, defaults: Int) : this(0, modifier, flag, changed, defaults)
    constructor(flag: Boolean, modifier: Modifier, changed: Int, defaults: Int, classId: Int) : this(classId, modifier, flag, changed, defaults)
}
