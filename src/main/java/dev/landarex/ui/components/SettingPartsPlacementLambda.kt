/*
 * Runs the placement step for a layout that measured two children, passing both placeables and
 * their integer offsets to the function chosen by classId. Ids 0 to 4 select, in order, settings
 * row content, the end-or-below policy placing at end, then below, and the label-beside-value
 * policy placing beside, then stacked. Every other id places the row's trailing content.
 */
package dev.landarex.ui.components

import androidx.compose.ui.layout.Placeable

/** Places two measured children; [classId] selects which layout's placement runs. */
class SettingPartsPlacementLambda private constructor(private val classId: Int, private val first: Placeable, private val firstOffset: Int, private val second: Placeable, private val secondOffset: Int) : (Any?) -> Any? {
    constructor(first: Placeable, firstOffset: Int, second: Placeable, secondOffset: Int, classId: Int) : this(classId, first, firstOffset, second, secondOffset)
    /**
     * Both constructors store the same four values and differ only in argument order: placeable
     * and offset pairs, or both placeables first. Callers must follow the order they use, since
     * swapping the two offsets still compiles.
     */
    constructor(first: Placeable, second: Placeable, firstOffset: Int, secondOffset: Int, classId: Int) : this(classId, first, firstOffset, second, secondOffset)

    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> SettingPartsKt.placeRowContent(first, firstOffset, second, secondOffset, p1 as Placeable.PlacementScope)
            1 -> EndOrBelowPolicy.placeAtEnd(first, firstOffset, second, secondOffset, p1 as Placeable.PlacementScope)
            2 -> EndOrBelowPolicy.placeBelow(first, firstOffset, second, secondOffset, p1 as Placeable.PlacementScope)
            3 -> LabelBesideValuePolicy.placeBeside(first, firstOffset, second, secondOffset, p1 as Placeable.PlacementScope)
            4 -> LabelBesideValuePolicy.placeStacked(first, firstOffset, second, secondOffset, p1 as Placeable.PlacementScope)
            else -> SettingPartsKt.placeRowTrailing(first, firstOffset, second, secondOffset, p1 as Placeable.PlacementScope)
        }
}
